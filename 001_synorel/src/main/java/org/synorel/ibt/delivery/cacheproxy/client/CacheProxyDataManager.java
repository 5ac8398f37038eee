/*
 * Answers cache-service calls for the cache proxy by delegating to one CacheImpl given at
 * construction, whose package data caches are keyed by package ID. Only component lookup,
 * component index maps, package info, stored MD5 hashes, purging and loaded checks are served.
 * Every other operation of CacheDataInterface throws a RuntimeException on any call, so callers
 * holding this manager must not use them.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.cacheserver.common.ContentParam;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgInfoInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgInfoResponse;
import org.synorel.ibt.cacheserver.common.service.CacheDataInterface;
import org.synorel.ibt.delivery.client.cache.PackageDataCache;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;

/**
 * Class for managing return of data for cache items. Basically, it's a lesser
 * version of CacheDataManager; with support for some methods stubbed out. Uses
 * the cache from the CacheProxy.
 * 
 */
public class CacheProxyDataManager implements CacheDataInterface
{
	private final CacheImpl cache;

	protected CacheProxyDataManager(CacheImpl c)
	{
		cache = c;
	}

	@Override
	public Object getComponentData(String packageId, String componentId, String candId)
	{
		// The cache takes its arguments in a different order (candidate, package, component) than
		// this interface (package, component, candidate).
		return cache.getItem(candId, packageId, componentId);
	}// getComponentData()

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.synorel.ibt.cacheserver.common.service.CacheDataInterface#setComponentIndexMap
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public void setComponentIndexMap(String shasum, String candidate)
	{
		// The shasum is used as the package ID when looking up the package's data cache, and is
		// also passed on as the key for the index map.
		cache.getPackageDataCache(shasum).setComponentIndexMap(shasum, candidate);
	}

	/**
	 * Returns a response containing all component IDs of the requested package,
	 * or null if the package is not in the cache.
	 */
	public GetPkgInfoResponse getContentInfo(GetPkgInfoInstruction instruction)
	{
		String pkgId = instruction.getPkgId();
		// A null result means the package is not cached; that case returns null rather than an
		// empty response.
		PackageDataCache pkg = cache.getPackageDataCache(pkgId);
		if (pkg != null)
		{
			// The component IDs are the key set of the package's data cache, copied into an array;
			// the response's third argument is always null here.
			String[] compIds = pkg.getKeySet().toArray(new String[0]);
			return new GetPkgInfoResponse(pkgId, compIds, null);
		}
		return null;
	}

	@Override
	public Map<String,byte[]> generateMd5Checksum(String pkgId, List<DependencyData> cacheList) throws Exception
	{
		// The dependency list is ignored: the hashes are not recomputed, and the ones already
		// stored for the package are returned.
		return getMD5Checksum(pkgId);
	}

	@Override
	public Map<String, byte[]> getMD5Checksum(String pkgId)
	{
		return cache.getPackageDataCache(pkgId).getMd5Hashes();
	}

	@Override
	public boolean purgeContent(String pkgId)
	{
		// Checking first lets the method report whether anything was removed: true only when the
		// package was cached at the time of the check.
		if (cache.isPackageCached(pkgId))
		{
			cache.removePackageDataFromCache(pkgId);
			return true;
		}
		return false;
	}

	public boolean isPackageLoaded(String packageCode)
	{
		// Same test as purgeContent uses; isContentLoaded, by contrast, is not supported here.
		return cache.isPackageCached(packageCode);
	}

	@Override
	public void setMD5Checksum(String pkgId, Map<String, byte[]> md5Map)
	{
		throw new RuntimeException("setMD5checksums() is not supported for CacheProxyDataManager");
	}

	@Override
	public ContentParam loadContentSynchronized(String packageId)
	{
		throw new RuntimeException("loadPackageSychronized() is not supported for CacheProxyDataManager");
	}


	@Override
	public File getContentFileForRead(String pkgId)
	{
		throw new RuntimeException("getContentFileForRead() is not supported for CacheProxyDataManager");
	}

	@Override
	public void setContentCache(String pkgId, Map<String,Object> contentMap)
	{
		throw new RuntimeException("setPackageContentCache() is not supported by CacheProxyDataManager");
	}

	@Override
	public void exportContentCache(String pkgId, File outputFile)
	{
		throw new RuntimeException("exportPackageContentCache() is not supported by CacheProxyDataManager");
	}

	public Map<String,Object> loadContentLocally(String pkgId)
	{
		throw new RuntimeException("loadPackageLocally() is not supported for CacheProxyDataManager");
	}

	public Map<String,byte[]> createMD5Checksum(String pkgId, Map<String,Object> contentMap)
	{
		throw new RuntimeException("createMD5Checksums() is not supported for CacheProxyDataManager");
	}

	@Override
	public Map<String,Long> getLoadedContentsInfo()
	{
		throw new RuntimeException("getLoadedPackageContentsInfo() is not supported for CacheProxyDataManager");
	}

	@Override
	public boolean isContentLoaded(String pkgId)
	{
		throw new RuntimeException("isPackagedLoaded() is not supported for CacheProxyDataManager");
	}

	@Override
	public void purgePackageContent(String pkgId)
	{
		throw new RuntimeException("purgePackageContent() is not supported for CacheProxyDataManager");
	}

	@Override
	public Long getContentsLoadTimestamp(String pkgId)
	{
		throw new RuntimeException("getContentsLoadTimestamp() is not supported for CacheProxyDataManager");
	}

	@Override
	public HashMap<String, Object> loadContentFromFileInReviewLaunch(String pkgId)
	{
		throw new RuntimeException("loadPackageFromFileInReviewLaunch() is not supported for CacheProxyDataManager");
	}

	@Override
	public void setContentsLoadTimestamp(String pkgId, long timestamp)
	{
		throw new RuntimeException("setContentsLoadTimestamp() is not supported for CacheProxyDataManager");
	}
}
