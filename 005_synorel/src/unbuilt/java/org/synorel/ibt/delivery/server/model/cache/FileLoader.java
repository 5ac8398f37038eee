/*
 * Declares lookups keyed by package id that return cached package data or its size, with separate
 * getters for the test config, form block and score config data.
 */
package org.synorel.ibt.delivery.server.model.cache;

import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;

public interface FileLoader
{
    public PackageCacheData getPackageCacheData(String packageId);

    public long getPackageCacheDataSize(String packageId);

    public PackageCacheData getTestConfigCacheData(String packageId);

    public PackageCacheData getFormBlockCacheData(String packageId);

    public PackageCacheData getScoreConfigCacheData(String packageId);
}
