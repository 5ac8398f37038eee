package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;

/**
 * Supplies package cache data to clients; every lookup except the size is driven by
 * PackageAdminData.
 */
public interface FileLoader {

	/**
	 * Get zip file size so that the client can decide if it should download the zip file
	 * 
	 * @param programCode String
	 * @return long
	 */
	public long getPackageCacheDataSize(String programCode);
	/**
	 * Maps keyed by String with Object values, so callers must know each value's type.
	 */
	public HashMap<String, Object> getPackageCacheData(PackageAdminData packageAdminData);

	public Map<String, Map<String, TestConfigData>> getTestConfigCacheData(PackageAdminData packageAdminData);
	public Map<String, Map<String, TestConfigData>> getFormBlockCacheData(PackageAdminData packageAdminData);
	public Map<String, Map<String, List<Object>>> getACDCacheData(PackageAdminData packageAdminData);
	public Map<String, Map<String, List<ScoreConfigData>>> getScoreConfigData(PackageAdminData packageAdminData, boolean showGUID);
}
