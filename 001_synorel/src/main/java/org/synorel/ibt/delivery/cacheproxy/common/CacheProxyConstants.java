package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Constants shared by the cache proxy service and its server.
 */
public interface CacheProxyConstants {
}
