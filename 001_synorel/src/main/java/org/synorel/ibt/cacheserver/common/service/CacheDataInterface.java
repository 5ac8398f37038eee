package org.synorel.ibt.cacheserver.common.service;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.common.ContentParam;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgInfoInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgInfoResponse;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;

/**
 * The package content a cache service serves: the server's CacheDataManager, or the cache proxy's
 * CacheProxyDataManager.
 */
public interface CacheDataInterface {

    Object getComponentData(String packageId, String componentId, String candId) throws CacheServiceException;

    void setComponentIndexMap(String pkgId, String key);

    GetPkgInfoResponse getContentInfo(GetPkgInfoInstruction instruction);

    Map<String, byte[]> generateMd5Checksum(String pkgId, List<DependencyData> cacheList) throws Exception;

    Map<String, byte[]> getMD5Checksum(String pkgId) throws Exception;

    void setMD5Checksum(String pkgId, Map<String, byte[]> md5Checksum);

    boolean purgeContent(String pkgId);

    void purgePackageContent(String pkgId);

    ContentParam loadContentSynchronized(String pkgId) throws CacheServiceException;

    Map<String, Object> loadContentFromFileInReviewLaunch(String pkgId);

    File getContentFileForRead(String pkgId);

    void setContentCache(String pkgId, Map<String, Object> componentMap) throws CacheServiceException;

    void exportContentCache(String pkgId, File targetFile) throws CacheServiceException;

    Map<String, Long> getLoadedContentsInfo();

    boolean isContentLoaded(String pkgId);

    Long getContentsLoadTimestamp(String pkgId);

    void setContentsLoadTimestamp(String pkgId, long timestamp);
}
