package org.synorel.ibt.delivery.server.model.cache;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt2.cloud.common.service.S3PackageManager;
import org.synorel.ibt2.cloud.common.util.Ibt2PackageServiceUtil;
import org.synorel.ibt2.cloud.services.AdminControlDefDataCloudService;
import org.synorel.ibt2.cloud.services.DeliveryService;
import org.synorel.ibt2.cloud.services.PackageMappingCloudService;
import org.synorel.ibt2.cloud.services.ProgramSpecificDataCloudService;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.mst.cache.AdminCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to handle caching for IBT2 Server.
 *
 */
public class CacheManager extends PackageCacheBaseImpl {

    /**
     * Refers to the logger.
     */
    private static final Logger Log = LoggerFactory
            .getLogger(CacheManager.class);
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3327194725468740315L;
    /**
     * Refers to the cache access information.
     */
    private CacheAccessInfo cacheInfo = new CacheAccessInfo();
    /**
     * Refers to the cache manager.
     */
    private static CacheManager cacheManager;
    /**
     * Refers to the master ur set.
     */
    private HashSet<URLData> masterURLSet = new HashSet<>();
    /**
     * Refers to the semaphore map.
     */
    private HashMap<String, Semaphore> semaphoreMap = new HashMap<>();

    /**
     * Refers to the program map.
     */
    private Map<String, ProgramData> programMap = new HashMap<>();

    /**
     * Creates the package cache and, for the MASTER or LOCAL cache option,
     * registers this server as a master URL; in cloud mode the cloud
     * services are looked up.
     */
    private CacheManager() {

        if (ServerProperties.getContainerType() == 3
                && ServerProperties.getPackageUnloadTime() >= 0) {
            // The unload time is configured in minutes and converted to milliseconds, e.g. 30
            // becomes 1,800,000. A negative value selects a plain map with no expiry.
            setPackageCache(
                    new PackageTimeoutHashtable<String, HashMap<String, Object>>(
                            (ServerProperties.getPackageUnloadTime()
                                    * 60000)));
        } else {
            setPackageCache(new HashMap<String, HashMap<String, Object>>());
        }
        // Only the MASTER and LOCAL cache options register this server as a master URL, and only
        // when a server id is set and the container type is neither 2 nor 4.
        if (ServerProperties.getCacheOption().equals("MASTER")
                || ServerProperties.getCacheOption()
                .equals("LOCAL")) {
            if (ServerProperties
                    .getContainerType() != 2
                    && ServerProperties
                    .getContainerType() != 4
                    && ServerProperties.getServerId() != null) {
                masterURLSet.add(
                        new URLData("http://" + ServerUtility
                                .convertLocalhostURL(ServerProperties.getServerId())
                                + "/ibt"));
            }
        }

        // Cloud services are looked up only in cloud mode and never for container type 3.
        if (ServerProperties
                .getContainerType() != 3 && ServerProperties
                .isServerCloudMode()) {
            deliveryService = SpringServiceLookup.getDeliveryService();
            ibt2PackageServiceUtil = SpringServiceLookup.getIbt2PackageServiceUtil();
            programSpecificDataCloudService = SpringServiceLookup
                    .getProgramSpecificDataCloudService();
            packageMappingCloudService = SpringServiceLookup.getPackageMappingCloudService();
            acdCloudService = SpringServiceLookup.getAdminControlDefDataCloudService();
            s3PackageManager = SpringServiceLookup.getS3PackageManager();
        }
        // The file manager is created for every container type except 3, independent of cloud
        // mode.
        if (ServerProperties
                .getContainerType() != 3) {
            elastiCacheCFileManager = new ElastiCacheCFileManagerImpl();
        }

    }

    /**
     * Gets the instance of test cache.
     *
     * @return Instance of test cache
     */
    public static CacheManager getInstance() {
        // The instance is created lazily on first call and reused until clearInstance sets it to
        // null; the next call then builds a new one, re-reading server properties.
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    /**
     * Clears the instance of test cache.
     */
    public static void clearInstance() {
        cacheManager = null;
    }

    /**
     * Gets list of master instance URLs.
     *
     * @return List of master instance URLs
     */
    public List<URLData> getMasterURLList() {
        // A copy is returned, so callers cannot change the master URL set.
        return new ArrayList<URLData>(masterURLSet);
    }

    /**
     * Refers to the cache polling thread.
     */
    private Thread cachePollingThread;

    /**
     * Gets the polling thread of cache.
     *
     * @return cachePollingThread Instance of cachePollingThread
     */
    public final Thread getCachePollingThread() {
        return cachePollingThread;
    }

    /**
     * Refers if polling thread is suspend.
     */
    private boolean isPollingThreadSuspend;

    /**
     * Identifies if polling thread is suspended.
     *
     * @return Whether polling thread is suspended
     */
    public boolean isPollingThreadSuspend() {
        return isPollingThreadSuspend;
    }


    /**
     * Sets the status of the polling thread.
     *
     * @param isSuspend polling thread suspended
     */
    public void setPollingThreadSuspend(boolean isSuspend) {
        isPollingThreadSuspend = isSuspend;
    }

    public ProgramData getProgramData(String programCode) {
        return programMap.get(programCode);
    }

    public void addProgramData(String programCode, ProgramData programData) {
        programMap.put(programCode, programData);
    }

    /**
     * Gets package data from cache.
     *
     * @param instance  Server instance
     * @param cacheType Cache type
     * @param pkgId     Package id
     * @return package data
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getPackage(String instance,
                                              String cacheType, String pkgId) {
        Log.info(
                "getPackage(instance, cacheType, pkgId): start to process "
                        + "getPackage(), package = {} ......", pkgId);
        // The synch timestamp is recorded for the instance before the package is looked up.
        cacheInfo.updatePackageSynchTimestamp(instance, pkgId);
        PackageAdminData adminData = getLoadedPackage(pkgId);
        adminData.setSourceInstanceURL(ServerUtility
                .convertLocalhostURL(ServerProperties.getServerId()));
        // A SLAVE request for a load-on-demand package gets a new map with only the admin data and
        // dependency cache, not the full cached package. Any other request gets the cached map
        // itself, or null when the package is not cached.
        if (cacheType.equals("SLAVE")
                && adminData.isLoadOnDemand()) {

            HashMap<String, Object> pkgData = new HashMap<String, Object>();
            pkgData.put("PACKAGE_INFO", adminData);
            pkgData.put("DEPENDENCY",
                    getDependencyCache(pkgId));
            Log.info(
                    "getPackage(instance, cacheType, pkgId): package admin "
                            + "data is ready, sending it "
                            + "to CF, package = {} ......", pkgId);
            return pkgData;
        } else {
            HashMap<String, Object> packageCache = getPackageCache().get(pkgId);
            Log.info(
                    "getPackage(instance, cacheType, pkgId): package is ready, "
                            + "sending it to CF, package = {} ......", pkgId);
            return packageCache;
        }
    }

    /**
     * Get package cache.
     *
     * @param pkgId Package id
     * @return package data
     */
    public HashMap<String, Object> getPackage(String pkgId) {
        Log.info(
                "getPackage(pkgId): start to process getPackage(), package = {} ......",
                pkgId);

        HashMap<String, Object> pkgData = getPackageCache().get(pkgId);
        // A package not in the cache returns null.
        if (pkgData != null) {
            PackageAdminData adminData = (PackageAdminData) pkgData
                    .get("PACKAGE_INFO");
            // The source URL is stamped on the shared admin data object held in the cache, so
            // every reader of that entry sees it.
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
        }
        Log.info(
                "getPackage(pkgId): package is ready, sending it to CF, package "
                        + "= {} ......", pkgId);

        return pkgData;
    }

    /**
     * Sets package cache.
     *
     * @param pkgId   Package id
     * @param pkgData Package data
     */
    public void setPackage(String pkgId, HashMap<String, Object> pkgData) {
        getPackageCache().put(pkgId, pkgData);
    }

    /**
     * Unloads cache of package.
     *
     * @param pkgId Package id
     */
    public synchronized void unloadPackageCache(String pkgId) {

        Map<String, HashMap<String, Object>> pkgCache = getPackageCache();
        HashMap<String, Object> cacheList = pkgCache.get(pkgId);
        if (cacheList != null) {
            PackageAdminData pkgAdminData = (PackageAdminData) cacheList
                    .get("PACKAGE_INFO");
            // The whole entry is removed, including admin data, unlike unloadPackageOnDemand which
            // keeps the admin data.
            pkgCache.remove(pkgId);

            // Unload ACD
            if (pkgAdminData.getPkgStructure().equals("MST")) {
                for (String tssId : pkgAdminData.getTestSetIdList(false)) {
                    AdminCacheManager.getInstance().unloadAllACD(tssId);
                }
            }

            // Releasing the removed semaphore lets any thread still blocked on it proceed once the
            // package is gone; a later load must call createSemaphore again to get a fresh one.
            Semaphore semaphore = semaphoreMap.remove(pkgId);
            Log.info("Semaphore is removed for package = {}", pkgId);
            if (semaphore != null) {
                semaphore.release();
            }
            Log.info("The package [{}] is removed", pkgId);
        } else {
            Log.info(
                    "unloadPackageCache(): the package [{}] is not found in cache",
                    pkgId);
        }

    }

    /**
     * Unloads data of package.
     *
     * @param pkgId Package id
     */
    public synchronized void unloadPackage(String pkgId) {

        // The cache entry and semaphore are removed first; a failure purging content afterwards is
        // logged and not rethrown, so the package stays out of the cache either way.
        unloadPackageCache(pkgId);

        // Removes package files
        try {
            CacheServiceHandler.getDataManager().purgeContent(pkgId);
        } catch (Exception e) {
            Log.error("unloadPackage(): unable to unload package {}", pkgId, e);
        }
    }

    /**
     * Gets least used package from the cache,
     * then unloads the package from the package cache.
     */
    @SuppressWarnings("unchecked")
    public synchronized void unloadPackageLeastUsed() {
        Map<String, HashMap<String, Object>> pkgCache = getPackageCache();
        // A timeout cache picks its own least used entry; only that entry's pre-built objects are
        // cleared, and no admin data is reset and no content purged.
        if (pkgCache instanceof PackageTimeoutHashtable) {
            PackageTimeoutHashtable<String, HashMap<String, Object>> timedCache = (PackageTimeoutHashtable<String, HashMap<String, Object>>) pkgCache;
            HashMap<String, Object> removedCache = timedCache.removeLeastUsed();
            if (removedCache != null) {
                PreBuiltObjectCache pboCache = (PreBuiltObjectCache) removedCache
                        .get("PRE_BUILT_OBJECT");
                if (pboCache != null) {
                    pboCache.clearPrebuiltObject();
                }
            }
        } else {
            // Otherwise candidates are keyed by last access timestamp so the first entry is the
            // oldest. Two packages with the same timestamp share one key and only the later one
            // seen is kept, e.g. both at 1000 leave just the second package id.
            TreeMap<Long, String> map = new TreeMap<Long, String>();

            for (String pkgId : pkgCache.keySet()) {
                HashMap<String, Object> cacheList = pkgCache.get(pkgId);
                PackageAdminData adminData = (PackageAdminData) cacheList
                        .get("PACKAGE_INFO");
                // Only packages that are loaded and marked load on demand can be evicted here.
                if (adminData.isPackageLoaded() && adminData.isLoadOnDemand()) {
                    map.put(adminData.getLastAccessTimestamp(), pkgId);
                }
            }

            // With no candidate nothing is unloaded.
            if (map.size() > 0) {
                String pkgId = map.firstEntry().getValue();
                unloadPackageOnDemand(pkgId);
            }
        }
    }

    /**
     * Unloads load package on demand.
     *
     * @param pkgId Package
     */
    public synchronized void unloadPackageOnDemand(String pkgId) {

        Log.info(
                "Unloading load-on-demand package {}", pkgId);

        Map<String, HashMap<String, Object>> pkgCache = getPackageCache();
        HashMap<String, Object> cache = pkgCache.get(pkgId);
        if (cache != null) {
            PackageAdminData pkgAdminData = (PackageAdminData) cache
                    .get("PACKAGE_INFO");

            PreBuiltObjectCache pboCache = (PreBuiltObjectCache) cache
                    .get("PRE_BUILT_OBJECT");
            if (pboCache != null) {
                pboCache.clearPrebuiltObject();
            }

            // The timestamps and loaded flag are reset before the entry is re-added, so the stored
            // admin data already reports the package as not loaded.
            pkgAdminData.setLoadedOnDemandTimestamp(0L);
            pkgAdminData.resetLastAccessTimestamp();
            pkgAdminData.setPackageLoaded(false);
            pkgCache.remove(pkgId);

            // Unload ACD
            if (pkgAdminData.getPkgStructure().equals("MST")
                    && pkgAdminData.getACDDownloadTime() != 0) {
                for (String tssId : pkgAdminData.getTestSetIdList(false)) {
                    AdminCacheManager.getInstance().unloadAllACD(tssId);
                }
            }

            // Keep in cache the admin data and remove the rest of data
            putCache(pkgId, "PACKAGE_INFO",
                    pkgAdminData);
            CacheServiceHandler.getDataManager().purgePackageContent(pkgId);
            // A new semaphore with one fair permit is registered only if none exists, so a package
            // unloaded on demand can be loaded again under the same locking scheme.
            createSemaphore(pkgId);

            Log.info(
                    "The load-on-demand package {} is unloaded", pkgId);
        }

    }

    /**
     * Refers connected instance map
     */
    private HashMap<String, String> connectedInstanceMap = new HashMap<String, String>();

    /**
     * List of connected instances.
     *
     * @return the Instances connected
     */
    public List<String> getConnectedInstanceList() {
        // A new list is returned in both cases, empty when no instance is connected.
        if (connectedInstanceMap.size() > 0) {
            return new ArrayList<>(connectedInstanceMap.keySet());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Adds an object to the package cache.
     *
     * @param pkgId  Package id
     * @param object Object
     */
    public void putCache(String pkgId, Cacheable object) {
        putCache(pkgId, object.getIdentifier(), object);
    }

    /**
     * Adds an object to the package cache.
     *
     * @param pkgId  Package id
     * @param id         Identifier
     * @param object     The object
     */
    public void putCache(String pkgId, String id,
                         Object object) {
        // The per-package map is created on first use, so an id never cached before gets a new
        // entry holding just this object.
        HashMap<String, Object> packageList = getPackageCache().get(pkgId);
        if (packageList == null) {
            packageList = new HashMap<String, Object>();
            getPackageCache().put(pkgId, packageList);
        }
        // An object with an id already present replaces the earlier one.
        packageList.put(id, object);
    }

    /**
     * Gets the loaded packages.
     *
     * @return List of package administration data
     */
    public List<PackageAdminData> getLoadedPackages() {
        ArrayList<PackageAdminData> packageList = new ArrayList<PackageAdminData>();
        for (HashMap<String, Object> data : getPackageCache().values()) {
            PackageAdminData adminData = (PackageAdminData) data
                    .get("PACKAGE_INFO");
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            packageList.add(adminData);
        }

        if (packageList.size() > 0) {
            // Packages are sorted by package id so callers get a stable order.
            Collections.sort(packageList, new Comparator<PackageAdminData>() {

                @Override
                public int compare(PackageAdminData o1, PackageAdminData o2) {
                    return o1.getPkgId().compareTo(o2.getPkgId());
                }
            });
        }

        return packageList;
    }

    /**
     * Gets last access timestamp of the loaded packages.
     *
     * @return Map of last access timestamp to loaded packages using package id
     * as the key
     */
    public Map<String, Long> getLoadedPackageLastAccess() {
        ArrayList<PackageAdminData> packageList = new ArrayList<PackageAdminData>();
        for (HashMap<String, Object> data : getPackageCache().values()) {
            packageList.add((PackageAdminData) data
                    .get("PACKAGE_INFO"));
        }
        Map<String, Long> map = new HashMap<String, Long>();
        for (PackageAdminData adminData : packageList) {
            // Only load-on-demand packages are reported, keyed by package id.
            if (adminData.isLoadOnDemand()) {
                map.put(adminData.getPkgId(),
                        adminData.getLastAccessTimestamp());
            }
        }
        return map;
    }

    /**
     * Gets the loaded programs.
     *
     * @return List of program
     */
    public List<String> getLoadedProgram() {
        Set<String> programSet = new HashSet<String>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
            // A set removes duplicate program codes when several packages share one; the returned
            // order is not defined.
            programSet.add(adminData.getProgramSystemCode());
        }

        return new ArrayList<String>(programSet);
    }

    /**
     * Gets the loaded programs with admin data.
     *
     * @return Map of program with admin data
     */
    public Map<String, ArrayList<PackageAdminData>> getLoadedProgramAdminData() {
        Map<String, ArrayList<PackageAdminData>> programMap = new HashMap<String, ArrayList<PackageAdminData>>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
            ArrayList<PackageAdminData> adminDataList = programMap
                    .get(adminData.getProgramSystemCode());
            if (adminDataList == null) {
                adminDataList = new ArrayList<PackageAdminData>();
                programMap.put(adminData.getProgramSystemCode(), adminDataList);
            }
            adminDataList.add(adminData);
        }

        return programMap;
    }

    /**
     * Gets the AIDI program code list.
     *
     * @return List of program
     */
    public List<String> getAIDIProgramCodeList() {
        Set<String> programSet = new HashSet<String>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
            if (adminData.isAIDI()) {
                programSet.add(adminData.getProgramSystemCode());
            }
        }

        return new ArrayList<String>(programSet);
    }

    /**
     * Gets program codes that are loaded on the server.
     *
     * @return List of program
     */
    public List<String> getExclusionProgramCodeList() {
        Set<String> programSet = new HashSet<String>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
            // Packages whose id contains DEMO are left out of exclusion.
            if (!adminData.getPkgId().contains("DEMO")) {
                // demo packages do not support exclusion
                if (adminData.isFormExclusionSupported()) {
                    programSet.add(adminData.getProgramSystemCode());
                }
            }
        }

        return new ArrayList<String>(programSet);
    }

    /**
     * Gets program codes that can retrieve program specific data on the loaded
     * packages.
     *
     * @return List of program codes
     */
    public List<String> getScreenProgramCodeList() {
        Set<String> programSet = new HashSet<String>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
            if (adminData.isProgramScreenSupported()) {
                programSet.add(adminData.getProgramSystemCode());
            }
        }

        return new ArrayList<String>(programSet);
    }

    /**
     * Gets program codes that can retrieve client external data on the loaded
     * packages.
     *
     * @return List of program codes
     */
    public List<String> getClientExternalProgramCodeList() {
        Set<String> programSet = new HashSet<String>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
            if (adminData.isClientExternalDataSupported()) {
                programSet.add(adminData.getProgramSystemCode());
            }
        }

        return new ArrayList<String>(programSet);
    }

    /**
     * Gets loaded programs with the associated URLs.
     *
     * @return Programs mapped to the associated URLs
     */
    public Map<URLData, HashSet<String>> getLoadedProgramURL() {
        Map<URLData, HashSet<String>> programMap = new HashMap<URLData, HashSet<String>>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
            // Programs are grouped by package URL, so packages with the same URL share one set of
            // program codes.
            HashSet<String> list = programMap.get(adminData.getURL());
            if (list == null) {
                list = new HashSet<String>();
                programMap.put(adminData.getURL(), list);
            }
            list.add(adminData.getProgramSystemCode());
        }

        return programMap;

    }

    /**
     * Gets all loaded programs.
     *
     * @return List of programs
     */
    private List<PackageAdminData> getLoadedAIDIPrograms() {
        HashMap<String, PackageAdminData> progCodeAdminMap = new HashMap<String, PackageAdminData>();

        for (HashMap<String, Object> map : getPackageCache().values()) {
            PackageAdminData adminData = (PackageAdminData) map
                    .get("PACKAGE_INFO");
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            if (adminData.isAIDI()) {
                // For each program code only the package with the latest loaded timestamp is kept;
                // on equal timestamps the one seen first stays.
                PackageAdminData data = progCodeAdminMap.get(adminData
                        .getProgramSystemCode());
                if (data == null
                        || data.getLoadedTimestamp() < adminData
                        .getLoadedTimestamp()) {
                    progCodeAdminMap.put(adminData.getProgramSystemCode(),
                            adminData);
                }
            }
        }

        return new ArrayList<PackageAdminData>(progCodeAdminMap.values());
    }

    /**
     * Gets all loaded exclusion programs.
     *
     * @return List of programs
     */
    private List<PackageAdminData> getLoadedExclusionPrograms() {
        Map<String, PackageAdminData> programAdminMap = new HashMap<String, PackageAdminData>();

        for (HashMap<String, Object> map : getPackageCache().values()) {
            PackageAdminData pkgAdminData = (PackageAdminData) map
                    .get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            if (!pkgAdminData.getPkgId().contains("DEMO")) {
                // demo packages do not support exclusion
                if (pkgAdminData.isFormExclusionSupported()) {
                    // The key joins program code and package structure, so one program can keep a
                    // newest package per structure.
                    PackageAdminData data = programAdminMap
                            .get(pkgAdminData.getProgramSystemCode()
                                    + pkgAdminData.getPkgStructure());
                    if (data == null
                            || data.getLoadedTimestamp() < pkgAdminData
                            .getLoadedTimestamp()) {
                        programAdminMap.put(pkgAdminData.getProgramSystemCode()
                                + pkgAdminData.getPkgStructure(), pkgAdminData);
                    }
                }
            }
        }

        return new ArrayList<PackageAdminData>(programAdminMap.values());
    }

    /**
     * Gets programs that can retrieve program specific data on the loaded
     * packages.
     *
     * @return List of Program specific data
     */
    private List<PackageAdminData> getLoadedScreenPrograms() {
        HashMap<String, PackageAdminData> progCodeAdminMap = new HashMap<String, PackageAdminData>();

        for (HashMap<String, Object> map : getPackageCache().values()) {
            PackageAdminData adminData = (PackageAdminData) map
                    .get("PACKAGE_INFO");
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            if (adminData.isProgramScreenSupported()) {
                PackageAdminData data = progCodeAdminMap.get(adminData
                        .getProgramSystemCode());
                if (data == null
                        || data.getLoadedTimestamp() < adminData
                        .getLoadedTimestamp()) {
                    progCodeAdminMap.put(adminData.getProgramSystemCode(),
                            adminData);
                }
            }
        }

        return new ArrayList<PackageAdminData>(progCodeAdminMap.values());
    }

    /**
     * Gets programs that can retrieve client external data on the loaded
     * packages.
     *
     * @return programs
     */
    private List<PackageAdminData> getLoadedClientExternalPrograms() {
        HashMap<String, PackageAdminData> progCodeAdminMap = new HashMap<String, PackageAdminData>();

        for (HashMap<String, Object> map : getPackageCache().values()) {
            PackageAdminData adminData = (PackageAdminData) map
                    .get("PACKAGE_INFO");
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            if (adminData.isClientExternalDataSupported()) {
                PackageAdminData data = progCodeAdminMap.get(adminData
                        .getProgramSystemCode());
                if (data == null
                        || data.getLoadedTimestamp() < adminData
                        .getLoadedTimestamp()) {
                    progCodeAdminMap.put(adminData.getProgramSystemCode(),
                            adminData);
                }
            }
        }

        return new ArrayList<PackageAdminData>(progCodeAdminMap.values());
    }

    /**
     * Gets the number of loaded packages.
     *
     * @return Number of packages
     */
    public int getLoadedPackageNumber() {
        // The count covers every cache entry, including packages unloaded on demand that keep only
        // admin data.
        return getPackageCache().size();
    }

    /**
     * Gets list of loaded packages with package information for the
     * given instance URL.
     *
     * @param instance Server instance
     * @return List of loaded packages
     */
    public List<PackageAdminData> getLoadedPackages(String instance) {
        List<PackageAdminData> pkgDataList = getLoadedPackages();
        for (PackageAdminData pkgData : pkgDataList) {
            pkgData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            // Verify timestamps are recorded for the instance per package and, for each admin
            // code, for test config and SKM.
            cacheInfo.updatePackageVerifyTimestamp(instance, pkgData.getPkgId());
            for (String adminCode : pkgData.getAdminCodeList()) {
                cacheInfo.updateTestConfigVerifyTimestamp(instance,
                        pkgData.getPkgId(), adminCode);
                cacheInfo.updateSKMVerifyTimestamp(instance, pkgData.getPkgId(),
                        adminCode);
            }
        }
        return pkgDataList;
    }

    /**
     * Gets the loaded package with the package information for the given
     * package id.
     *
     * @param pkgId Package id
     * @return Package data
     */
    @Override
    @SuppressWarnings("unchecked")
    public PackageAdminData getLoadedPackage(String pkgId) {

        Map<String, HashMap<String, Object>> pkgCache = getPackageCache();
        HashMap<String, Object> cacheList = null;
        if (pkgCache instanceof PackageTimeoutHashtable) {
            PackageTimeoutHashtable<String, HashMap<String, Object>> pkgHashtable = (PackageTimeoutHashtable<String, HashMap<String, Object>>) pkgCache;
            // The timeout cache is read without refreshing its timestamp, so looking up admin data
            // does not keep a package from expiring.
            cacheList = pkgHashtable.getNoUpdateTimestamp(pkgId);
        } else {
            cacheList = pkgCache.get(pkgId);
        }

        if (cacheList != null) {

            PackageAdminData adminData = (PackageAdminData) cacheList
                    .get("PACKAGE_INFO");
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            return adminData;
        } else {
            return null;
        }
    }

    /**
     * Gets the semaphore for the given package id.
     *
     * @param pkgId Package id
     * @return Semaphore
     */
    public Semaphore getSemaphore(String pkgId) {
        return semaphoreMap.get(pkgId);
    }

    /**
     * Creates a new semaphore for the given package id.
     *
     * @param pkgId Package id
     */
    public void createSemaphore(String pkgId) {
        Log.debug("createSemaphore for package id {} ", pkgId);
        // An existing semaphore is never replaced, so threads holding or waiting on it keep using
        // the same one.
        if (semaphoreMap.get(pkgId) == null) {
            // One permit with fair ordering lets a single thread work on a package at a time,
            // served in arrival order.
            semaphoreMap.put(pkgId, new Semaphore(1, true));
            Log.info("Semaphore is created for package = {}", pkgId);
        }
    }

    /**
     * Refers cache file manager.
     */
    private ElastiCacheCFileManagerImpl elastiCacheCFileManager;

    /**
     * Refers delivery service.
     */
    private DeliveryService deliveryService = null;

    /**
     * Refers package service utility.
     */
    private Ibt2PackageServiceUtil ibt2PackageServiceUtil = null;

    /**
     * Refers program specific data service.
     */
    private ProgramSpecificDataCloudService programSpecificDataCloudService = null;

    /**
     * Refers package mapping service.
     */
    private PackageMappingCloudService packageMappingCloudService = null;

    /**
     * Refers admin control define data service.
     */
    private AdminControlDefDataCloudService acdCloudService = null;

    /**
     * Refers S3 manager.
     */
    private S3PackageManager s3PackageManager = null;

    /**
     * Status of a loaded package.
     */
    private static final String STATUS_LOADED_PKG = "Loaded Package";

    /**
     * Status of a package in error.
     */
    private static final String STATUS_ERROR_PKG = "Error Package";

    /**
     * Status of a loaded admin.
     */
    private static final String STATUS_LOADED_ADMIN = "Loaded Admin";

    /**
     * Status of an admin in error.
     */
    private static final String STATUS_ERROR_ADMIN = "Error Admin";

    /**
     * IBIS alert status on success.
     */
    private static final String STATUS_IBIS_ALERT_SUCCESS_CONT_PKG = "Success";

    /**
     * IBIS alert status on error.
     */
    private static final String STATUS_IBIS_ALERT_ERROR_CONT_PKG = "Error";

    /**
     * Pattern capturing the admin code value.
     */
    private static Pattern ptn = Pattern.compile("adminCode = (\\S+)");
}
