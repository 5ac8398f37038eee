package org.synorel.ibt.delivery.common;

/**
 * Marks settings that configure a component cache.
 */
public interface CachePropertiesInterface {
}
