/*
 * Tracks cache status: a sync-allowed flag, a source message, a load timestamp, per-package
 * test-code sync times, and a two-level map from a cache type to package id to StatusData. Entries
 * in that map are created lazily by getStatusData, which creates them only for packages
 * CacheManager reports as loaded. The update methods all go through getStatusData before stamping
 * a time on the StatusData. removeUnloadedPackageStatusData prunes entries whose package is no
 * longer loaded. getPackageContentsLoadedCount counts how many type maps hold a recently accessed
 * entry for one package.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.TreeMap;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * This object holds the information of cache status.
 */
public class CacheAccessInfo
    implements Serializable, Cloneable {
    /**
     * These labels differ from the Cacheable TYPE_ strings (the component block label, for
     * example), so a value from one set does not match the other.
     */
    public static final String CACHE_TYPE_PACKAGE = "PACKAGE";
    public static final String CACHE_TYPE_SKM = "SKM";
    public static final String CACHE_TYPE_COMP_BLOCK = "COMPOMENT BLOCK";
    public static final String CACHE_TYPE_INXCLUSION_RULE = "INXCLUSION RULE";
    public static final String CACHE_TYPE_PRE_BUILT_OBJECT = "PRE-BUILT OBJECT";
    public static final String CACHE_TYPE_TEST_CONFIG = "TEST CONFIGURATION";
    public static final String CACHE_INFO_TEST_CODE_MAP = "TEST CODE MAP";
    public static final String CACHE_TYPE_ADMIN_DATA = "ADMIN DATA";
    public static final String CACHE_TYPE_SKM_DATA = "SKM DATA";
    public static final String CACHE_TYPE_ESKM_DATA = "eSKM DATA";

    private static final long serialVersionUID = -6196724383607922467L;

    private boolean isAllowSynchronize;
    private java.lang.String cacheSourceMessage = "";
    private Timestamp loadTimestamp;
    /**
     * Package id to the time setTestCodeSynchTimestamp last ran for it; the TreeMap keeps ids
     * sorted.
     */
    private TreeMap<String, Timestamp> testCodeStatusMap = new TreeMap<String, Timestamp>();
    /**
     * Outer key is the type passed to getStatusData and the inner key is the package id; both
     * levels are sorted TreeMaps.
     */
    private TreeMap<String, TreeMap<String, StatusData>> statusMap = new TreeMap<String, TreeMap<String, StatusData>>();

    public boolean isAllowSynchronize() {
        return isAllowSynchronize;
    }

    public void setAllowSynchronize(boolean synch) {
        this.isAllowSynchronize = synch;
    }

    public java.lang.String getCacheSourceMessage() {
        return cacheSourceMessage;
    }

    public void setCacheSourceMessage(String input) {
        cacheSourceMessage = input;
    }

    public Timestamp getLoadTimestamp() {
        return loadTimestamp;
    }

    public void setLoadTimestamp(Timestamp loadTimestamp) {
        this.loadTimestamp = loadTimestamp;
    }

    /**
     * Returns the live map, not a copy, so the caller's changes show in this object.
     */
    public TreeMap<String, Timestamp> getTestCodeSynchTimestamp() {
        return testCodeStatusMap;
    }

    /**
     * Stamps the current time for the package, replacing any earlier stamp.
     */
    public void setTestCodeSynchTimestamp(String pkgId) {
        testCodeStatusMap.put(pkgId, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Each update method needs a non-null type and a package CacheManager reports as loaded,
     * because the setter is called on the result of getStatusData, which is null otherwise.
     */
    public void updatePackageSynchTimestamp(String type, String pkgId) {
        StatusData statusData = getStatusData(type, pkgId);
        statusData.setPackageSynchTimestamp();
    }

    public void updatePackageVerifyTimestamp(String type, String pkgId) {
        StatusData statusData = getStatusData(type, pkgId);
        statusData.setPackageVerifiedTimestamp();
    }

    public void updateTestConfigSynchTimestamp(String type, String pkgId, String compponentId) {
        StatusData statusData = getStatusData(type, pkgId);
        statusData.setTestConfigSynchTimestamp(compponentId);
    }

    public void updateTestConfigVerifyTimestamp(String type, String pkgId, String componentId) {
        StatusData statusData = getStatusData(type, pkgId);
        statusData.setTestConfigVerifiedTimestamp(componentId);
    }

    public void updateSKMSynchTimestamp(String type, String pkgId, String componentIds) {
        StatusData statusData = getStatusData(type, pkgId);
        statusData.setSkmSynchTimestamp(componentIds);
    }

    public void updateSKMVerifyTimestamp(String type, String pkgId, String componentIds) {
        StatusData statusData = getStatusData(type, pkgId);
        statusData.setSkmVerifyTimestamp(componentIds);
    }

    public void updatePackageLastAccessTimestamp(String type, String pkgId,
                                                 long mTimestamp) {
        StatusData statusData = getStatusData(type, pkgId);
        statusData.setPkgLastAccessTimestamp(mTimestamp);
    }


    /**
     * Synchronized so concurrent callers get one shared StatusData. For example, the first call
     * with type SKM and package P creates both the SKM map and P's entry, and later calls return
     * that same object.
     */
    public synchronized StatusData getStatusData(String type, String pkgId) {
        // Refuses to create status for a package that is not loaded, which keeps statusMap limited
        // to loaded packages between prunes.
        if (CacheManager.getInstance().getLoadedPackage(pkgId) == null || type == null) {
            return null;
        }
        TreeMap<String, StatusData> typeMap = statusMap.get(type);
        if (typeMap == null) {
            typeMap = new TreeMap<String, StatusData>();
            statusMap.put(type, typeMap);
        }
        StatusData statusData = typeMap.get(pkgId);
        if (statusData == null) {
            statusData = new StatusData(pkgId);
            typeMap.put(pkgId, statusData);
        }
        return statusData;
    }

    /**
     * Ids are collected first and removed after the key loop, since removing from typeMap while
     * iterating its keySet would throw ConcurrentModificationException. Type maps that end up
     * empty are kept.
     */
    public synchronized void removeUnloadedPackageStatusData() {
        for (TreeMap<String, StatusData> typeMap : statusMap.values()) {
            ArrayList<String> removedPkg = new ArrayList<String>();
            for (String pkgId : typeMap.keySet()) {
                if (CacheManager.getInstance().getLoadedPackage(pkgId) == null) {
                    removedPkg.add(pkgId);
                }
            }
            for (String pkgId : removedPkg) {
                typeMap.remove(pkgId);
            }
        }
    }

    public TreeMap<String, TreeMap<String, StatusData>> getStatusMap() {
        return statusMap;
    }

    /**
     * Result ranges from 0 to the number of type maps. One is counted for each type whose entry
     * for the package was accessed within the larger of the sync interval and the demand-load
     * window.
     */
    public synchronized int getPackageContentsLoadedCount(PackageAdminData item) {
        int contentsLoadedCount = 0;
        String key = item.getPkgId();
        long synchronizerInterval = ServerProperties.getCacheSynchronizationInterval();
        //package last access timestamp must be less than demand load time.
        long demandLoadWindow = item.getDemandLoadHour() * 3600000;
        // Outside production, demand-load hours are read as minutes: a value of 2 gives 7,200,000
        // ms in production but 120,000 ms otherwise.
        if (!ServerProperties.isProduction()) {
            demandLoadWindow = item.getDemandLoadHour() * 60000;
        }

        for (TreeMap<String, StatusData> item1 : statusMap.values()) {
            if (item1.get(key) != null) {

                // With a 300,000 ms sync interval and a 120,000 ms window, the limit is 300,000
                // ms. An entry accessed 250,000 ms ago is counted; one accessed 400,000 ms ago is
                // not.
                long currTimeStamp = System.currentTimeMillis();
                long donecurrTimeStamp = ((StatusData) item1.get(key)).
                    getPkgLastAccessTimestamp();

                //package should be present in cache and last access time should
                //be equal or less than active time
                if ((currTimeStamp - donecurrTimeStamp) <=
                    Math.max(synchronizerInterval, demandLoadWindow))
                {
                    contentsLoadedCount++;
                }
            }
        }

        return contentsLoadedCount;
    }
}
