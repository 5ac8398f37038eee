package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.TreeMap;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * Pojo class for displaying cache information in cache monitor.
 * 
 */
public class CacheAccessInfo implements Serializable, Cloneable {

    // package global constants

    /** The constant holding a string value of Package. */
    public static final String CACHE_TYPE_PACKAGE = "PACKAGE";

    /** The constant holding a string value of SKM. */
    public static final String CACHE_TYPE_SKM = "SKM";

    /** The constant holding a string value of Component Block. */
    public static final String CACHE_TYPE_COMP_BLOCK = "COMPONENT BLOCK";

    /** The constant holding a string value of Inxclusion Rule */
    public static final String CACHE_TYPE_INXCLUSION_RULE = "INXCLUSION RULE";

    /** The constant holding a string value of Pre Built Object */
    public static final String CACHE_TYPE_PRE_BUILT_OBJECT = "PRE-BUILT OBJECT";

    /** The constant holding a string value of Test Config Data */
    public static final String CACHE_TYPE_TEST_CONFIG = "TEST CONFIGURATION";

    /** The constant holding a string value of Test code mapping. */
    public static final String CACHE_INFO_TEST_CODE_MAP = "TEST CODE MAP";

    /**
     * Cache type labels shown in the cache monitor. These strings are display and key values, so
     * changing their text changes what the monitor shows and how entries are matched.
     */
    public static final String CACHE_TYPE_ADMIN_DATA = "ADMIN DATA";

    /**
     * Label for SKM data, distinct from CACHE_TYPE_SKM.
     */
    public static final String CACHE_TYPE_SKM_DATA = "SKM DATA";

    /**
     * Lower-case prefix kept as written. Callers comparing labels must match case exactly.
     */
    public static final String CACHE_TYPE_ESKM_DATA = "eSKM DATA";

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -6196724383607922467L;

    // class variables

    /** Flag that notifies if synchronization of cache is allowed. */
    private boolean isAllowSynchronize;

    /** Source of cache data. */
    private String cacheSourceMessage = "";

    /** Timestamp when package was loaded in cache. */
    private Timestamp loadTimestamp;

    /** Map of test code vs synchronized timestamp. */
    private TreeMap<String, Timestamp> testCodeStatusMap = new TreeMap<String, Timestamp>();

    /**
     * Map of instance to the status data of each package, like package
     * synched/verified etc.
     **/
    private TreeMap<String, TreeMap<String, StatusData>> statusMap = new TreeMap<String, TreeMap<String, StatusData>>();

    /**
     * Getter method of flag that notifies if synchronization of cache is
     * allowed.
     * 
     * @return true if synchronization of cache is allowed, false otherwise.
     */
    public boolean isAllowSynchronize() {
        return isAllowSynchronize;
    }

    /**
     * Setter method of flag that notifies if synchronization of cache is
     * allowed.
     * 
     * @param isAllowSynchronize
     *            denotes if synchronization is allowed.
     */
    public void setAllowSynchronize(final boolean isAllowSynchronize) {
        this.isAllowSynchronize = isAllowSynchronize;
    }

    /**
     * Returns source of cache data.
     * 
     * @return String containing cache source message.
     */
    public String getCacheSourceMessage() {
        return cacheSourceMessage;
    }

    /**
     * Sets the source of cache.
     * 
     * @param cacheSourceMessage
     *            source of cache data.
     */
    public void setCacheSourceMessage(final String cacheSourceMessage) {
        this.cacheSourceMessage = cacheSourceMessage;
    }

    /**
     * Returns the timestamp when package was loaded in cache.
     * 
     * @return timestamp when package was loaded in the cache.
     */
    public Timestamp getLoadTimestamp() {
        return loadTimestamp;
    }

    /**
     * Sets the timestamp when package was loaded in cache.
     * 
     * @param loadTimestamp
     *            timestamp of packages loaded in cache.
     */
    public void setLoadTimestamp(final Timestamp loadTimestamp) {
        this.loadTimestamp = loadTimestamp;
    }

    /**
     * Returns the mapping of test code and synch time.
     * 
     * @return Map of test code and timestamp.
     */
    public TreeMap<String, Timestamp> getTestCodeSynchTimestamp() {
        return testCodeStatusMap;
    }

    /**
     * Sets current timestamp(when synchronization occurs) of given access code.
     * 
     * @param accessCode
     *            access code for which timestamp to be set.
     */
    public void setTestCodeSynchTimestamp(final String accessCode) {
        // Overwrites any earlier time for this access code, so only the latest synchronization is
        // kept. The TreeMap keeps the keys sorted for display, and a null key throws
        // NullPointerException.
        testCodeStatusMap.put(accessCode, new Timestamp(System
                .currentTimeMillis()));
    }

    /**
     * Sets the package synchronization timestamp for the given pkg and access
     * code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     */
    public void updatePackageSynchTimestamp(final String instance,
            final String pkgId) {
        // getStatusData returns null when the package is not loaded or the instance is null. Every
        // updater checks for that, so the update is simply skipped.
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setPackageSynchTimestamp();
        }
    }

    /**
     * Sets the package verify timestamp for the given pkg id and access code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     */
    public void updatePackageVerifyTimestamp(final String instance,
            final String pkgId) {
        // The update is skipped if the package is not loaded or the instance is null. The same
        // holds for every update method below.
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setPackageVerifiedTimestamp();
        }
    }

    /**
     * Sets the test config data synchronization timestamp for the given pkg id
     * and access code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     * @param adminCode
     *            admin code.
     */
    public void updateTestConfigSynchTimestamp(final String instance,
            final String pkgId, final String adminCode) {
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setTestConfigSynchTimestamp(adminCode);
        }
    }

    /**
     * Sets the test config data verify timestamp for the given pkg and access
     * code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     */
    public void updateTestConfigVerifyTimestamp(final String instance,
            final String pkgId, final String adminCode) {
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setTestConfigVerifiedTimestamp(adminCode);
        }
    }

    /**
     * Sets the skm item module synchronization timestamp for the given pkg and
     * access code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     */
    public void updateACDSynchTimestamp(final String instance,
            final String pkgId, final String adminCode) {
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setACDSynchTimestamp(adminCode);
        }
    }

    /**
     * Sets the skm item module verify timestamp for the given pkg and access
     * code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     * @param adminCode
     *            admin code.
     */
    public void updateACDVerifyTimestamp(final String instance,
            final String pkgId, final String adminCode) {
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setACDVerifiedTimestamp(adminCode);
        }
    }

    /**
     * Sets the skm synchronization timestamp for the given pkg and access code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     */
    public void updateSKMSynchTimestamp(final String instance,
            final String pkgId, final String adminCode) {
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setSkmSynchTimestamp(adminCode);
        }
    }

    /**
     * Sets the skm verify timestamp for the given pkg and access code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     */
    public void updateSKMVerifyTimestamp(final String instance,
            final String pkgId, final String adminCode) {
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setSkmVerifyTimestamp(adminCode);
        }
    }

    /**
     * Sets pkg access time for the given package and access code.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     * @param timeInMillis
     *            time.
     */
    public void updatePackageLastAccessTimestamp(final String instance,
            final String pkgId, final long timeInMillis) {
        StatusData status = getStatusData(instance, pkgId);
        if (status != null) {
            status.setPkgLastAccessTimestamp(timeInMillis);
        }
    }

    /**
     * Returns the object containing package and synchronization status.
     * 
     * @param instance
     *            access code.
     * @param pkgId
     *            package id.
     * @return StatusData object, or null if the package is not loaded or the
     *         instance is null.
     */
    public synchronized StatusData getStatusData(final String instance,
            final String pkgId) {
        StatusData result = null;
        // A status entry is created only for a package currently loaded in CacheManager. Otherwise
        // null is returned and nothing is added.
        if (CacheManager.getInstance().getLoadedPackage(pkgId) != null
                && instance != null) {
            // Lazily creates the per-instance map and the per-package StatusData, so the first
            // access for a pair registers it. Creation and lookup are atomic because the method is
            // synchronized.
            TreeMap<String, StatusData> status = statusMap.get(instance);
            if (status == null) {
                status = new TreeMap<String, StatusData>();
                statusMap.put(instance, status);
            }

            result = status.get(pkgId);
            if (result == null) {
                result = new StatusData(pkgId);
                status.put(pkgId, result);
            }
        }
        return result;
    }

    /**
     * Remove StatusData object for the unloaded package.
     */
    public synchronized void removeUnloadedPackageStatusData() {

        // Removals are gathered first and applied after the key loop. Removing inside the keySet
        // loop would throw ConcurrentModificationException. Instance maps emptied this way stay in
        // statusMap.
        for (final TreeMap<String, StatusData> status : statusMap.values()) {
            final ArrayList<String> removeList = new ArrayList<String>();
            for (final String pkgId : status.keySet()) {
                if (CacheManager.getInstance().getLoadedPackage(pkgId) == null) {
                    removeList.add(pkgId);
                }
            }

            for (final String pkgId : removeList) {
                status.remove(pkgId);
            }
        }
    }

    /**
     * Returns map containing instance and the associated status data like
     * synch time package verified etc.
     * 
     * @return Map of String key containing Map of package id and Status data.
     */
    public TreeMap<String, TreeMap<String, StatusData>> getStatusMap() {
        // Returns the live map, not a copy. Readers iterating it outside this object's lock can
        // race with getStatusData and removeUnloadedPackageStatusData.
        return statusMap;
    }

    /**
     * Returns the number of instances that accessed the given package within
     * the larger of the synchronization interval and the demand load period.
     * 
     * @param adminData
     *            package admin data.
     * @return count of instances with recent access.
     */
    public synchronized int getPackageContentsLoadedCount(
            final PackageAdminData adminData) {
        final String pkgId = adminData.getPkgId();
        // The count uses the wider of two windows: the synchronization interval, and the demand
        // load period converted to milliseconds.
        final long synchInterval = ServerProperties
                .getCacheSynchronizationInterval();
        final long accessInterval;
        // demand load period is in hours in production, minutes otherwise
        if (ServerProperties.isProduction()) {
            // For example, a demand load hour of 2 gives 2 × 3600 × 1000 = 7,200,000 ms in
            // production. This assumes getDemandLoadHour returns a numeric type whose product is
            // not truncated.
            accessInterval = adminData.getDemandLoadHour()
                    * 3600 * 1000;
        } else {
            // Outside production the same value counts as minutes. For example, 2 gives 2 × 60 ×
            // 1000 = 120,000 ms, which makes demand-load expiry quicker to test.
            accessInterval = adminData.getDemandLoadHour() * 60 * 1000;
        }
        int result = 0;
        for (final TreeMap<String, StatusData> status : statusMap.values()) {
            // An instance counts when its last access to this package lies within the window,
            // boundary included. An access timestamp set in the future gives a negative
            // difference, which also counts.
            if (status.get(pkgId) != null
                    && System.currentTimeMillis()
                            - status.get(pkgId).getPkgLastAccessTimestamp() <=
                    // Long comparison
                    Math.max(synchInterval, accessInterval)) {
                result++;
            }
        }
        // One count per instance, not per access. Instances that never touched the package, or
        // whose entry was removed, are not counted.
        return result;
    }
}
