package org.synorel.ibt.delivery.server.model.cache;

/**
 * Redis Connection Manager Service
 */
public interface ElastiCacheManagerIF {

}
