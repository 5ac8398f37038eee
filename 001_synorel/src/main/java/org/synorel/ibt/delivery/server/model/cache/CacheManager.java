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
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumResponse;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.utilities.common.request.GetAdminData;
import org.synorel.ibt.utilities.common.request.GetBlockForm;
import org.synorel.ibt.utilities.common.request.GetPackage;
import org.synorel.ibt.utilities.common.request.GetScoreConfig;
import org.synorel.ibt.utilities.common.request.GetTestConfiguration;
import org.synorel.mst.cache.AdminControlDef;
import java.util.regex.Matcher;
import org.synorel.ibt.delivery.server.common.exception.PackageFileException;
import org.synorel.ibt.utilities.common.request.AllowSynchronize;
import org.synorel.ibt.system.server.startup.SystemStartupInitializer;
import java.util.Iterator;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ClientExternalData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.utilities.common.request.GetAIDIData;
import org.synorel.ibt.utilities.common.request.GetAIDIParam;
import org.synorel.ibt.utilities.common.request.GetClientExternalData;
import org.synorel.ibt.utilities.common.request.GetClientExternalParam;
import org.synorel.ibt.utilities.common.request.GetExclusionParam;
import org.synorel.ibt.utilities.common.request.GetExclusionProgramData;
import org.synorel.ibt.utilities.common.request.GetScreenData;
import org.synorel.ibt.utilities.common.request.GetScreenParam;
import org.synorel.ibt.utilities.common.request.GetTestCodeMap;
import org.synorel.ibt.utilities.common.request.RedirectToMaster;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import java.util.concurrent.TimeUnit;
import org.synorel.ibt.cacheserver.common.CacheServiceException;
import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt2.common.model.AdmCompareResult;
import org.synorel.ibt.delivery.server.common.paramdata.PackageSummaryData;
import org.synorel.ibt.registration.PackageMapping;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import org.synorel.ibt.cf.common.util.FileHashtable;
import org.synorel.ibt.delivery.server.common.IbisContPkgRequest;

/**
 * Class to handle caching for IBT2 Server.
 *
 * This class manages the cache (CRUD).
 *
 * Manages the package cache: reacts to admin state changes, expires and
 * unloads packages, polls the database for package changes, and builds the
 * list of packages still to be loaded.
 *
 * Fetches package, test-code-map, ACD and AIDI data from master cache servers. In LOCAL mode it
 * answers from this server's own caches instead. MASTER and BACKUP-MASTER servers are refused the
 * package admin list.
 *
 * Serves cached data either from this node's own caches or, when the cache option is anything
 * other than "LOCAL", from the remote cache servers recorded for each loaded program. Remote
 * failures are logged per server and the next entry is tried; callers get null or a shorter list,
 * not an exception, except where noted.
 */
public class CacheManager extends PackageCacheBaseImpl {

    /**
     * Refers to the logger.
     * The logger object.
     * Logger service
     */
    /** Logger. */
    private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 3327194725468740315L;
    /**
     * Refers to the cache access information.
     * This object holds the cache information.
     */
    private CacheAccessInfo cacheInfo = new CacheAccessInfo();
    /**
     * Refers to the cache manager.
     */
    private static CacheManager cacheManager;
    /**
     * Refers to the master ur set.
     */
    //set of known master cluster URLs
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

        // With container type 3 and a non-negative unload time, the cache is a
        // PackageTimeoutHashtable whose timeout is the unload time in minutes times 60000. For
        // example, 30 minutes gives 1,800,000 ms, after which idle loaded packages lose their
        // content. Every other setup uses a plain HashMap, where nothing expires and eviction goes
        // through the last-access scan in unloadPackageLeastUsed.
        if (ServerProperties.getContainerType() == 3
                && ServerProperties.getPackageUnloadTime() >= 0) {
            setPackageCache(
                    new PackageTimeoutHashtable<String, HashMap<String, Object>>(
                            (ServerProperties.getPackageUnloadTime()
                                    * 60000)));
        } else {
            setPackageCache(new HashMap<String, HashMap<String, Object>>());
        }
        // Only a MASTER or LOCAL server lists itself in masterURLSet, and only when the container
        // type is neither 2 nor 4 and a server id is configured. The entry is the
        // localhost-converted server id with the http scheme and the /ibt path, so
        // getMasterURLList starts with this server and isAllowSynchronize adds remote entries
        // later.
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

        // Cloud service beans are looked up only for a cloud-mode server whose container type is
        // not 3; otherwise these fields stay null. The cloud methods
        // (synchronizePackagesWithCloud, loadPackageFromCloud, synchProgramSpecificDataWithCloud,
        // getServerCFileUrlByVersion) therefore depend on this branch having run.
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
        if (ServerProperties
                .getContainerType() != 3) {
            // The elastic cache file manager exists for every container type except 3.
            // doPackagePolling checks it for null before purging an expired package from it.
            elastiCacheCFileManager = new ElastiCacheCFileManagerImpl();
        }

    }

    /**
     * Gets the instance of test cache.
     *
     * @return Instance of test cache
     */
    public static CacheManager getInstance() {
        // Creates the shared instance lazily on the first call and returns the same object on
        // every later call until clearInstance drops it. The constructor reads server properties,
        // so they must be loaded before the first call.
        if (cacheManager == null) {
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    /**
     * Clears the instance of test cache.
     */
    public static void clearInstance() {
        // Only drops the static reference. The old instance's caches, semaphores and any running
        // polling or synchronization thread are left as they are. The next getInstance builds a
        // new manager from the current server properties.
        cacheManager = null;
    }

    /**
     * Gets list of master instance URLs.
     *
     * @return List of master instance URLs
     */
    public List<URLData> getMasterURLList() {
        // Returns a fresh copy, so callers can change the list without affecting masterURLSet. The
        // order follows HashSet iteration and is unspecified.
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
        // Null until startPackagePolling has run; each call to startPackagePolling replaces the
        // stored thread.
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
        // The polling loop reads the flag at the start of each cycle, so a change takes effect on
        // the next cycle. While the flag is true the thread keeps running and sleeping but skips
        // doPackagePolling and the follow-up checks.
        isPollingThreadSuspend = isSuspend;
    }

    /**
     * Returns null for a program with no entry. checkProgramSpecificData fills missing entries
     * from the latest program file, or with an empty ProgramData when no file exists.
     */
    public ProgramData getProgramData(String programCode) {
        return programMap.get(programCode);
    }

    public void addProgramData(String programCode, ProgramData programData) {
        // Replaces any entry already held for the program code. synchProgramSpecificData compares
        // the file name stored here with the newest program file to decide whether to
        // resynchronize.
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
        // Logs the request, then answers it: records the synchronization, returns null for an
        // unknown package, and otherwise returns either admin data only or the full cached entry
        // depending on the requester's cache type.
        Log.info(
                "getPackage(instance, cacheType, pkgId): start to process "
                        + "getPackage(), package = {} ......", pkgId);
        // The synchronization time is recorded for the requesting instance before the lookup. It
        // is therefore updated even when the package turns out not to be cached and null is
        // returned.
        cacheInfo.updatePackageSynchTimestamp(instance, pkgId);
        // getLoadedPackage reads without refreshing the timeout table's last-use time, so only the
        // branch below that fetches the full entry counts as a use of the package.
        PackageAdminData adminData = getLoadedPackage(pkgId);
        if (adminData == null) {
            return null;
        }
        // The source URL is written onto the cached admin object itself, so every holder of that
        // object sees this server as the source.
        adminData.setSourceInstanceURL(ServerUtility
                .convertLocalhostURL(ServerProperties.getServerId()));
        // A SLAVE asking for a load-on-demand package gets a new map holding only the admin data
        // and the dependency cache, so it can list the package without receiving content. Any
        // other request gets the whole cached entry, for example a MASTER-typed request for the
        // same package, or a SLAVE asking for a fully loaded one.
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
            // This read goes through the cache's get, which on the PackageTimeoutHashtable
            // refreshes the package's last-use time and so postpones its content timeout.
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

        // Unlike getLoadedPackage, this read goes through get, so on the timeout table it counts
        // as a use. An unknown package returns null without touching any admin data.
        HashMap<String, Object> pkgData = getPackageCache().get(pkgId);
        if (pkgData != null) {
            PackageAdminData adminData = (PackageAdminData) pkgData
                    .get("PACKAGE_INFO");
            // Stamps this server as the source on the cached admin object before the entry is
            // handed out.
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
        // Stores the entry as given and replaces any previous one. Unlike the four-argument
        // overload, it purges no data manager content and changes no loaded flags or timestamps.
        getPackageCache().put(pkgId, pkgData);
    }

    /**
     * Unloads cache of package.
     *
     * @param pkgId Package id
     */
    public synchronized void unloadPackageCache(String pkgId) {

        Map<String, HashMap<String, Object>> pkgCache = getPackageCache();
        // The admin data is read before removal, because the ACD cleanup below needs the package
        // structure and test set ids from it.
        HashMap<String, Object> cacheList = pkgCache.get(pkgId);
        if (cacheList != null) {
            PackageAdminData pkgAdminData = (PackageAdminData) cacheList
                    .get("PACKAGE_INFO");
            // The whole entry, admin data included, is removed, so getLoadedPackage returns null
            // afterwards and the package no longer appears in any list. unloadPackageOnDemand, by
            // contrast, keeps the admin data.
            pkgCache.remove(pkgId);

            // Unload ACD
            if (pkgAdminData.getPkgStructure().equals("MST")) {
                // ACD lives in the separate AdminCacheManager, keyed by test set, so removing the
                // package entry alone would leave it there. For MST packages, the ACD of every
                // test set id is dropped.
                for (String tssId : pkgAdminData.getTestSetIdList(false)) {
                    AdminCacheManager.getInstance().unloadAllACD(tssId);
                }
            }

            // The semaphore is removed and one permit released, so a thread waiting on it in
            // tryAcquire gets a permit instead of waiting out its timeout. Any later load of this
            // package needs createSemaphore to run again first.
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

        // The entry is removed first and the data manager content purged second. A purge failure
        // is only logged and does not bring the entry back.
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
        // Two eviction modes. With the timeout table, the least recently used loaded package is
        // removed and its pre-built objects are cleared. With a plain map, the oldest loaded
        // load-on-demand package is unloaded but keeps its admin data.
        if (pkgCache instanceof PackageTimeoutHashtable) {
            PackageTimeoutHashtable<String, HashMap<String, Object>> timedCache = (PackageTimeoutHashtable<String, HashMap<String, Object>>) pkgCache;
            HashMap<String, Object> removedCache = timedCache.removeLeastUsed();
            if (removedCache != null) {
                // Clears the pre-built objects held under PRE_BUILT_OBJECT in the removed entry,
                // when there are any.
                PreBuiltObjectCache pboCache = (PreBuiltObjectCache) removedCache
                        .get("PRE_BUILT_OBJECT");
                if (pboCache != null) {
                    pboCache.clearPrebuiltObject();
                }
            }
        } else {
            // Keys are last-access timestamps, so firstEntry is the oldest. For example, packages
            // with last access 100 and 250 leave 100 first, and that package is unloaded. Two
            // candidates with the same timestamp share a key, and only the one iterated last is
            // kept.
            TreeMap<Long, String> map = new TreeMap<Long, String>();

            for (String pkgId : pkgCache.keySet()) {
                HashMap<String, Object> cacheList = pkgCache.get(pkgId);
                PackageAdminData adminData = (PackageAdminData) cacheList
                        .get("PACKAGE_INFO");
                // Only packages that are both loaded and load-on-demand are candidates. Fully
                // loaded regular packages are never evicted here, and with no candidate nothing
                // happens.
                if (adminData.isPackageLoaded() && adminData.isLoadOnDemand()) {
                    map.put(adminData.getLastAccessTimestamp(), pkgId);
                }
            }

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
        // An unknown package id is ignored, logged only by the start message above.
        HashMap<String, Object> cache = pkgCache.get(pkgId);
        if (cache != null) {
            PackageAdminData pkgAdminData = (PackageAdminData) cache
                    .get("PACKAGE_INFO");

            PreBuiltObjectCache pboCache = (PreBuiltObjectCache) cache
                    .get("PRE_BUILT_OBJECT");
            if (pboCache != null) {
                // Pre-built objects are cleared while the entry is still at hand, before it is
                // dropped.
                pboCache.clearPrebuiltObject();
            }

            // These three resets mark the package as admin-only: not loaded, with no on-demand
            // load time and no last access. checkLoadOnDemandPackage and the eviction scan both
            // skip packages in this state because they are not loaded.
            pkgAdminData.setLoadedOnDemandTimestamp(0L);
            pkgAdminData.resetLastAccessTimestamp();
            pkgAdminData.setPackageLoaded(false);
            // The entry is removed and rebuilt below with PACKAGE_INFO alone, which drops every
            // content key in one step.
            pkgCache.remove(pkgId);

            // Unload ACD
            if (pkgAdminData.getPkgStructure().equals("MST")
                    && pkgAdminData.getACDDownloadTime() != 0) {
                // Unlike unloadPackageCache, ACD is dropped only for MST packages whose ACD
                // download time is non-zero. With a download time of 0, the ACD stays loaded for
                // the admin-only package.
                for (String tssId : pkgAdminData.getTestSetIdList(false)) {
                    AdminCacheManager.getInstance().unloadAllACD(tssId);
                }
            }

            // Keep in cache the admin data and remove the rest of data
            putCache(pkgId, "PACKAGE_INFO",
                    pkgAdminData);
            // Content held by the data manager is purged while the admin data survives in the
            // rebuilt entry, so the package stays listed and can be loaded again on demand.
            CacheServiceHandler.getDataManager().purgePackageContent(pkgId);
            // A semaphore is created only if none exists, so a later on-demand load of this
            // package has one to acquire.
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
        if (connectedInstanceMap.size() > 0) {
            // The keys are remote URLs recorded by isAllowSynchronize during a slave's first
            // contact. An empty map gives a new empty list.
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
        // Keys the object by its own identifier inside the package's entry.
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
        // Creates the package entry on first use, which lets callers rebuild an entry from
        // PACKAGE_INFO alone after removing it, as unloadPackageOnDemand and unloadPackageContent
        // do. An existing value under the same id is replaced.
        HashMap<String, Object> packageList = getPackageCache().get(pkgId);
        if (packageList == null) {
            packageList = new HashMap<String, Object>();
            getPackageCache().put(pkgId, packageList);
        }
        packageList.put(id, object);
    }

    /**
     * Gets the loaded packages.
     *
     * @return List of package administration data
     */
    public List<PackageAdminData> getLoadedPackages() {
        ArrayList<PackageAdminData> packageList = new ArrayList<PackageAdminData>();
        // Every cached entry contributes its admin data, loaded or not, so load-on-demand packages
        // whose content is out of memory are listed too.
        for (HashMap<String, Object> data : getPackageCache().values()) {
            PackageAdminData adminData = (PackageAdminData) data
                    .get("PACKAGE_INFO");
            // Stamps this server as the source on each shared admin object as a side effect of
            // listing.
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            packageList.add(adminData);
        }

        if (packageList.size() > 0) {
            // Sorted by package id with String.compareTo, so the order is lexicographic: for
            // example, PKG10 comes before PKG2.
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
        // Built from every entry's admin data, admin-only entries included.
        ArrayList<PackageAdminData> packageList = new ArrayList<PackageAdminData>();
        for (HashMap<String, Object> data : getPackageCache().values()) {
            packageList.add((PackageAdminData) data
                    .get("PACKAGE_INFO"));
        }
        Map<String, Long> map = new HashMap<String, Long>();
        for (PackageAdminData adminData : packageList) {
            // Only load-on-demand packages are reported. getMasterStatus sends this map with the
            // allow-synchronize request, so a master can take newer access times through
            // isAllowSynchronize.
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
        // A set collapses duplicates, so a program with three loaded packages is listed once. The
        // returned order is unspecified.
        Set<String> programSet = new HashSet<String>();

        List<PackageAdminData> pkgAdminList = getLoadedPackages();
        for (PackageAdminData adminData : pkgAdminList) {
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
        // The local name hides the programMap field. The result is a new grouping by program code,
        // each list in package id order because getLoadedPackages is already sorted.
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
        // Lists each program that has at least one AIDI package, once.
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
            // A package whose id contains DEMO anywhere is skipped, and the test is
            // case-sensitive: XDEMO1 is skipped as well as DEMO1, while xdemo1 is kept.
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
            // Programs with program screen support on any loaded package, without duplicates.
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
            // Programs with client external data support on any loaded package, without
            // duplicates.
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
            // Groups program codes by the URLData recorded on each package, so the grouping
            // depends on how URLData compares. A program whose packages carry two URLs appears
            // under both.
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
        // Chooses one AIDI package per program; its URL decides which master is asked for that
        // program's AIDI data.
        HashMap<String, PackageAdminData> progCodeAdminMap = new HashMap<String, PackageAdminData>();

        for (HashMap<String, Object> map : getPackageCache().values()) {
            PackageAdminData adminData = (PackageAdminData) map
                    .get("PACKAGE_INFO");
            adminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            if (adminData.isAIDI()) {
                PackageAdminData data = progCodeAdminMap.get(adminData
                        .getProgramSystemCode());
                // Keeps the package with the greatest loaded timestamp. For example, AIDI packages
                // for program P loaded at 100 and 200 leave the one at 200, whose URL is then used
                // for remote requests. The comparison is strict, so on a tie the first one seen
                // stays.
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
        // Keyed by program code joined with package structure, so a program can keep one Legacy
        // and one MST package. synchProgramSpecificData sends the Legacy one to the form exclusion
        // cache and the other to the AU cache.
        Map<String, PackageAdminData> programAdminMap = new HashMap<String, PackageAdminData>();

        for (HashMap<String, Object> map : getPackageCache().values()) {
            PackageAdminData pkgAdminData = (PackageAdminData) map
                    .get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility
                    .convertLocalhostURL(ServerProperties.getServerId()));
            // Demo packages are excluded by the same case-sensitive DEMO test as
            // getExclusionProgramCodeList.
            if (!pkgAdminData.getPkgId().contains("DEMO")) {
                // demo packages do not support exclusion
                if (pkgAdminData.isFormExclusionSupported()) {
                    PackageAdminData data = programAdminMap
                            .get(pkgAdminData.getProgramSystemCode()
                                    + pkgAdminData.getPkgStructure());
                    // The newest loaded timestamp wins per key; ties keep the first package seen.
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
        // One screen-supporting package per program, the newest by loaded timestamp, decides where
        // that program's screen data is fetched.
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
        // One client-external package per program, the newest by loaded timestamp, decides where
        // that program's client external data is fetched.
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
        // Counts every entry, admin-only load-on-demand entries included, not just packages with
        // content in memory.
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
            // For each package, and for each of its admin codes, cacheInfo records that this
            // instance verified the package, its test configuration and its SKM now. The list
            // returned is the same sorted list as getLoadedPackages().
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
        // On the timeout table the read uses getNoUpdateTimestamp, so internal lookups do not
        // count as use and cannot keep an idle package from timing out. A plain map is read
        // directly.
        if (pkgCache instanceof PackageTimeoutHashtable) {
            PackageTimeoutHashtable<String, HashMap<String, Object>> pkgHashtable = (PackageTimeoutHashtable<String, HashMap<String, Object>>) pkgCache;
            cacheList = pkgHashtable.getNoUpdateTimestamp(pkgId);
        } else {
            cacheList = pkgCache.get(pkgId);
        }

        if (cacheList != null) {

            PackageAdminData adminData = (PackageAdminData) cacheList
                    .get("PACKAGE_INFO");
            // The source URL is stamped on the cached object before it is returned.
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
        // Null when the package has no semaphore, for example after unloadPackageCache removed it
        // and before createSemaphore runs again.
        return semaphoreMap.get(pkgId);
    }

    /**
     * Creates a new semaphore for the given package id.
     *
     * @param pkgId Package id
     */
    public void createSemaphore(String pkgId) {
        Log.debug("createSemaphore for package id {} ", pkgId);
        // One permit with fairness makes loads of a package run one at a time, in arrival order.
        // An existing semaphore is kept, so a thread holding or waiting on it is not cut off by a
        // new one.
        if (semaphoreMap.get(pkgId) == null) {
            semaphoreMap.put(pkgId, new Semaphore(1, true));
            Log.info("Semaphore is created for package = {}", pkgId);
        }
    }

    /**
     * Refers cache file manager.
     * Elastic cache manager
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
    // Program Specific Data cloud service
    private ProgramSpecificDataCloudService programSpecificDataCloudService = null;

    /**
     * Refers package mapping service.
     */
    private PackageMappingCloudService packageMappingCloudService = null;

    /**
     * Refers admin control define data service.
     */
    // cloud ACD service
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
     * Pattern to extract the admin code from a message
     */
    private static Pattern ptn = Pattern.compile("adminCode = (\\S+)");

	/**
	 * Replaces the cached admin data of a package with pkgAdminData when any of five comparisons
	 * finds a difference: a newer loaded timestamp, test config update times, eSKM versions, ACD
	 * (MST only) or active admin codes. synchronizePackage and synchronizePackageWithCloud call it
	 * after their own updates.
	 */
	public void updatePackageAdminData(PackageAdminData pkgAdminData){
		boolean isPackageDiff = false;
		boolean isTestConfigDiff = false;
		boolean isScoreDiff = false;
		boolean isACDDiff;
		boolean isActiveStatusDiff;
		// The cached copy is read without refreshing the timeout table. When the package is not
		// cached, the flags below mostly turn true, but the replacement step still needs a cached
		// entry, so nothing is stored.
		PackageAdminData loadedData = getLoadedPackage(pkgAdminData.getPkgId());
		if(loadedData != null){
			// Only a strictly newer loaded timestamp counts, for example 2000 against 1500. An
			// older or equal one leaves this flag false, though other flags may still cause the
			// replacement.
			isPackageDiff = (pkgAdminData.getLoadedTimestamp() > loadedData.getLoadedTimestamp())?true:false;
		}else{
			isTestConfigDiff = true;
		}
		// Test config update times are compared for every test set of the incoming data against
		// every admin code, and the labelled break stops at the first mismatch, for example times
		// 500 and 400 for one admin in one test set.
		if(!isTestConfigDiff){
			testConfigLoop:
			for(String testSetId : pkgAdminData.getTestSetIdList(false)){
				for(String adminCode : pkgAdminData.getAdminCodeList()){
					if(pkgAdminData.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode) !=
						loadedData.getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode)){
						isTestConfigDiff = true;
						break testConfigLoop;
					}
				}
			}
		}
		if(loadedData == null){
			isScoreDiff = true;
		}else{
			scoreLoop:
			for(String testSetId : pkgAdminData.getTestSetIdList(false)){
				for(String adminCode : pkgAdminData.getAdminCodeList()){
					List<String> list1 = pkgAdminData.getTestSetAdminData(testSetId).getESKMVersion(adminCode);
					List<String> list2 = loadedData.getTestSetAdminData(testSetId).getESKMVersion(adminCode);
					// eSKM version lists are compared by size plus containsAll, so order does not
					// matter: [v1, v2] against [v2, v1] is no difference, while [v1] against [v1,
					// v2] is one.
					if(list1.size() != list2.size() || !list1.containsAll(list2)){
						isScoreDiff = true;
						break scoreLoop;
					}
				}
			}
		}
		isACDDiff = false;
		// ACD counts only for MST. A difference is an admin code missing from the cached data, a
		// changed ACD version, or a changed adjusted start or end date.
		if(pkgAdminData.getPkgStructure().equals("MST")){//check for MST
			if(loadedData == null){
				isACDDiff = true;
			}else{
				acdLoop:
				for(String testSetId : pkgAdminData.getTestSetIdList(false)){
					for(AdminData adminData : pkgAdminData.getAdminList()){
						// A new admin code has no loaded admin data and counts as a difference.
						AdminData loadedAdminData = loadedData.getAdminData(adminData.getAdminCode());
						int ver1 = pkgAdminData.getTestSetAdminData(testSetId).getACDVersion(adminData.getAdminCode());
						int ver2 = loadedData.getTestSetAdminData(testSetId).getACDVersion(adminData.getAdminCode());
						if(loadedAdminData == null || ver1 != ver2 || adminData.getAdjAdminStartDate() != loadedAdminData.getAdjAdminStartDate() ||
								adminData.getAdjAdminEndDate() != loadedAdminData.getAdjAdminEndDate()){
							isACDDiff = true;
							break acdLoop;
						}
					}
				}
			}
		}
		isActiveStatusDiff = false;
		if(loadedData == null){
			isActiveStatusDiff = true;
		}else{
			List<String> remoteList = pkgAdminData.getActiveAdminCodeList();
			List<String> localList = loadedData.getActiveAdminCodeList();
			// Active admin codes are compared by size plus containsAll, so [A, B] against [B, A]
			// is no change and [A] against [A, B] is a change.
			if(localList.size() != remoteList.size() || !remoteList.containsAll(localList)){
				isActiveStatusDiff = true;
			}
		}

		// All five flags are logged together, which shows why a replacement did or did not happen.
		Log.info("updatePackageAdminData(): isPackageDiff = {}, isTestConfigDiff = {}, isScoreDiff = {}, isACDDiff = {}, isActiveStatusDiff = {}", 
			isPackageDiff, isTestConfigDiff, isScoreDiff, isACDDiff, isActiveStatusDiff);
				
		// Any single flag is enough. The entry is read again without touching the timeout table's
		// last-use time.
		if(isPackageDiff || isTestConfigDiff || isScoreDiff || isACDDiff || isActiveStatusDiff){
			Map<String, HashMap<String, Object>> pkgCache = getPackageCache();
			HashMap<String, Object> cacheList;
			if (pkgCache instanceof PackageTimeoutHashtable) {
				PackageTimeoutHashtable<String, HashMap<String, Object>> pkgHashtable
					= (PackageTimeoutHashtable<String, HashMap<String, Object>>)pkgCache;
				cacheList = pkgHashtable.getNoUpdateTimestamp(pkgAdminData.getPkgId());
			}else{
				cacheList = pkgCache.get(pkgAdminData.getPkgId());
			}

			if(cacheList != null){
				// The loaded flag and last access come from the cached admin data. Swapping admin
				// data therefore never marks content loaded or unloaded and does not reset the
				// last access used by the on-demand check.
				pkgAdminData.setPackageLoaded(loadedData.isPackageLoaded());
				pkgAdminData.setLastAccessTimestamp(loadedData.getLastAccessTimestamp());
				//if keyDownloadTime is changed, refresh keyPassword
				if(loadedData.getKeyDownloadTime() == pkgAdminData.getKeyDownloadTime()){
					pkgAdminData.setKeyPassword(loadedData.getKeyPassword());
				}
				// Only PACKAGE_INFO is replaced; the entry's content elements stay as they were.
				cacheList.put("PACKAGE_INFO", pkgAdminData);
				Log.info("updatePackageAdminData(): package admin data is updated. {}", pkgAdminData);
			}
		}
	}

	/******************Package Synchronization related code***********************/
	public TreeMap<String, ArrayList<PackageAdminData>> getPackageAdminDataGroupByProgram(){
		// A TreeMap orders programs by code, and each program's list is then sorted by package id,
		// so the result is fully ordered.
		TreeMap<String, ArrayList<PackageAdminData>> map = new TreeMap<String, ArrayList<PackageAdminData>>();
		for(HashMap<String, Object> data : getPackageCache().values()){
			PackageAdminData adminData = (PackageAdminData)data.get("PACKAGE_INFO");
			ArrayList<PackageAdminData> dataList = map.get(adminData.getProgramSystemCode());
			if(dataList == null){
				dataList = new ArrayList<PackageAdminData>();
				map.put(adminData.getProgramSystemCode(), dataList);
			}
			dataList.add(adminData);
		}
		//sort by pkgId
		for(ArrayList<PackageAdminData> list : map.values()){
			Collections.sort(list, new Comparator<PackageAdminData>(){
				@Override
				public int compare(PackageAdminData o1, PackageAdminData o2) {
					return o1.getPkgId().compareTo(o2.getPkgId());
				}
			});
		}
		return map;
	}

	/**
	 * Set package data to the cache
	 * @param pkgId - package ID
	 * @param packageList - package contents (package admin data, package data, and level data)
	 * @param instance - source cache server ID
	 * @param demandLoadTimestamp - load-on-demand package load timestamp
	 * @throws Exception
	 */
	public void setPackage(String pkgId, HashMap<String, Object> packageList, String instance, long demandLoadTimestamp) throws Exception{
		// The entry is stored first, so the flag changes below act on the same admin object the
		// cache now holds.
		getPackageCache().put(pkgId, packageList);
		PackageAdminData adminData = (PackageAdminData)packageList.get("PACKAGE_INFO");
		//if slave and non-cloud mode, map the instance URL to a configured remote URL
		if(ServerProperties.getCacheOption().equals("SLAVE") && !ServerProperties.isServerCloudMode()){
			setRemoteURL(adminData);
		}
		
		//purge package contents
		CacheServiceHandler.getDataManager().purgePackageContent(pkgId);
		
		// An entry with no PACKAGE element is treated as admin-only: marked not loaded, with no
		// last access. A SLAVE storing a load-on-demand package with content sets both its
		// on-demand load time and its last access to demandLoadTimestamp, which
		// checkLoadOnDemandPackage measures from. Other cases keep the flags as received.
		if(packageList.get("PACKAGE") == null){ //empty package content
			adminData.setPackageLoaded(false);
			adminData.resetLastAccessTimestamp();
		}else if(adminData.isLoadOnDemand() && ServerProperties.getCacheOption().equals("SLAVE")){
			adminData.setLoadedOnDemandTimestamp(demandLoadTimestamp);
			adminData.setLastAccessTimestamp(demandLoadTimestamp);
		}
	}
	
	/**
	 * Set remote URL with the remote URL clusters
	 * @param adminData
	 */
	public void setRemoteURL(PackageAdminData adminData){
		List<String> remoteURLList = ServerProperties.getRemoteCacheURL();
		Set<String> remoteURLSet = new HashSet<String>(remoteURLList);
		// If the instance URL already equals one of the configured remote cache URL entries,
		// nothing changes.
		if(remoteURLSet.contains(adminData.getInstanceURL())){ //no need to change
			return;
		}
		// Otherwise the source URL is converted to host form and searched for, by substring, in
		// each comma-separated URL of each entry; the first hit replaces the instance URL with the
		// whole entry. For example, a source converting to hostB, with entry "hostA,hostB" whose
		// second part converts to hostB, sets the instance URL to "hostA,hostB". No hit leaves it
		// unchanged.
		String ipURL = ServerUtility.convertHostURL(adminData.getSourceInstanceURL());
		for(String remoteURL : remoteURLList){
			String[] urls = remoteURL.split(",");
			for(String url : urls){
				// Each configured URL is converted with convertHostURL before the contains test,
				// so both sides are compared in the same host form.
				if(ServerUtility.convertHostURL(url).contains(ipURL)){
					Log.info("Instance URL = {} is replaced by {}", adminData.getInstanceURL(), remoteURL);
					adminData.setInstanceURL(remoteURL);
					return;
				}
			}
		}
	}
	
	/**
	 * Checks if synchronization is allowed or not and setup connection data.
	 * If new URL list is passed in the argument, it is added into the masterURLSet.
	 * @param remoteURL - master URL, given during the initialization process
	 * @param urlList - new list of master cluster URLs, each entry a comma separated string
	 * @param lastAccessMap - last access timestamp in epoch format in a map of [pkgId, timestamp]
	 * @return isAllowSynchronize
	 */
	public boolean isAllowSynchronize(String remoteURL, List<String> urlList, Map<String, Long> lastAccessMap){
		// Handles a slave's allow-synchronize request. On first contact it may start a load
		// process and records the slave's cluster; on every call it adds URL entries to the master
		// set, adopts newer access times, and returns the current allow flag.
		boolean isAllowSynchronize = false;
		// A non-null remoteURL marks the slave's first contact. Only then does a MASTER start its
		// initial load process for that slave and work out which cluster the slave belongs to.
		if(remoteURL != null){ //initialization process
			//initialize load package process
			if(ServerProperties.getCacheOption().equals("MASTER")){
				CacheLoader.getInstance().initialLoadPackageProcess(remoteURL);
			}
			//calculate the connection data: same cluster or different cluster
			if(urlList != null && urlList.size() > 0){
				// This server's instance name is compared with each URL of each cluster entry
				// after getInstance conversion. The first entry that contains this server is
				// stored for the slave, and redirectSlaveToMaster later uses it.
				String thisInstance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
				thisInstance = ServerUtility.getInstance(thisInstance);
				loop: for(String urls : urlList){
					String[] url = urls.split(",");
					for(String s : url){
						if(ServerUtility.getInstance(s).equals(thisInstance)){
							connectedInstanceMap.put(remoteURL, urls);
							Log.info("Connection data is added: remoteURL = {}, urlList = {}", remoteURL, urls);
							break loop;
						}
					}
				}
			}
		}
		
		// Every URL entry is added to masterURLSet on every call that carries a list, not only on
		// first contact.
		if(urlList != null){//add new url list data into the master URL data
			for(String url : urlList){
				masterURLSet.add(new URLData(url));
			}
		}
		
		// Access times are applied only while synchronization is allowed. A remote time newer than
		// the local one is recorded in cacheInfo, and copied onto the admin data only when no
		// package contents are loaded. For example, local 1000 and remote 1500 with no loaded
		// contents set the admin's last access to 1500.
		if(lastAccessMap != null){
			isAllowSynchronize = cacheInfo.isAllowSynchronize();
			//update access timestamp
			if(isAllowSynchronize){
				for(String pkgId : lastAccessMap.keySet()){
					PackageAdminData adminData = getLoadedPackage(pkgId);
					if(adminData != null){
						long lastAccess = lastAccessMap.get(pkgId);
						if(adminData.getLastAccessTimestamp() < lastAccess){
							cacheInfo.updatePackageLastAccessTimestamp(remoteURL, pkgId, lastAccess);
							//update the package timestamp only when no package contents are loaded
							if(cacheInfo.getPackageContentsLoadedCount(adminData) == 0){
								adminData.setLastAccessTimestamp(lastAccess);
							}
						}
					}
				}
			}
		}
		// Reads the flag again rather than returning the local variable, so calls without a last
		// access map still report the current state.
		return cacheInfo.isAllowSynchronize();
	}
	
	public void setAllowSynchronize(boolean allowSynchronize, String source){
		// The source is used only for the log line.
		Log.info("Allow Synchronization = {}; source = {}", allowSynchronize, source);
		cacheInfo.setAllowSynchronize(allowSynchronize);
	}
	
	public String getCacheSourceMessage(){
		return cacheInfo.getCacheSourceMessage();
	}
	
	public void setCacheSourceMessage(String cacheSourceMessage){
		cacheInfo.setCacheSourceMessage(cacheSourceMessage);
	}
	
	/**
	 * Synchronize the packages between the master and the slave. This methods
	 * queries the active master cache servers for their loaded packages.
	 * If there are new or updated packages, it calls the
	 * synchronizePackage methods to retrieve and store the updated packages
	 * from a master cache server. It also checks its local packages. If
	 * certain packages are no longer exist in the remote cache, it unloads 
	 * the package from its local cache. On a slave, it also checks the
	 * load-on-demand packages.
	 * 
	 * @return map of current master cluster status
	 */
	public Map<URLData, Boolean> synchronizePackages(){
		// getMasterStatus returns an empty map for modes other than SLAVE and BACKUP-MASTER, so
		// such a server returns straight after the check below.
		Map<URLData, Boolean> statusMap = getMasterStatus();
		//if all of the clusters are down, skip
		try{
			// A null status counts as down; at least one master must report true for the run to go
			// on.
			boolean isMasterSynchable = false;
			for(Boolean status : statusMap.values()){
				if(status != null && status){//up
					isMasterSynchable = true;
					break;
				}
			}
			if(!isMasterSynchable){
				return statusMap;
			}
			//redirect the slaves to the master for BACKUP-MASTER
			if(ServerProperties.getCacheOption().equals("BACKUP-MASTER")){
				// A BACKUP-MASTER first tries to send connected slaves back to their own masters.
				redirectSlaveToMaster();
			}
			
			String instance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
			//Part I: Compare local packages with remote packages
			HashMap<String, PackageAdminData> remoteAdminDataMap = new HashMap<String, PackageAdminData>();
			//get list of package admin data from all master clusters
			for(URLData urlData : statusMap.keySet()){
				if(statusMap.get(urlData)!=null && statusMap.get(urlData)){ //current active master cluster
					GetLoadedPackages reqGetPackages = new GetLoadedPackages(instance);
					reqGetPackages.setRemoteURL(urlData);
					List<PackageAdminData> adminList = (List<PackageAdminData>)ServerUtility.sendRequestCFSession(reqGetPackages);
					for(PackageAdminData adminData : adminList){
						PackageAdminData data = remoteAdminDataMap.get(adminData.getPkgId());
						//keep the newest version of each package
						if(data == null || data.getLoadedTimestamp() < adminData.getLoadedTimestamp()){
							remoteAdminDataMap.put(adminData.getPkgId(), adminData);
						}
					}
				}
			}
			//synchronize updated packages
			if(remoteAdminDataMap.size() > 0){
				HashSet<String> remoteURLList = new HashSet<String>();
				for(PackageAdminData remotePkgData : remoteAdminDataMap.values()){
					// An IOException aborts the whole run through the outer catch, while any other
					// exception skips just that package. A skipped package's URLs are not added to
					// the source message.
					try{
						synchronizePackage(remotePkgData);
					}catch (IOException e) {//quit the process
						Log.error("PACKAGE CACHE: IOException during synchronizing the package {} from remote server", remotePkgData.getPkgId());
						throw e;
					}catch(Exception e){//continue the process
						Log.error("PACKAGE CACHE: Unable to synchronize the package {} from remote server", remotePkgData.getPkgId(), e);
						continue;
					}
					if(remotePkgData.getInstanceURL() != null){
						// An instance URL may hold several comma-separated URLs; each goes into
						// the set for the source message.
						for(String url : remotePkgData.getInstanceURL().split(",")){
							remoteURLList.add(url);
						}
					}
				}
				
				// Joins the URLs with ", " and trims the trailing separator when at least one URL
				// was added.
				String remoteURLs = "";
				for(String url : remoteURLList){
					remoteURLs += (url + ", ");
				}
				if(remoteURLs.length() >= 2){
					remoteURLs = remoteURLs.substring(0, remoteURLs.length() - 2);
				}
				setCacheSourceMessage("The caches are loaded from the remote sites: " + remoteURLs);
				// The load timestamp is set only when some package came back from a master.
				cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
			}
			
			//get list of local packages
			List<PackageAdminData> pkgListLocal = getLoadedPackages();
			if(pkgListLocal != null){
				//Part II: Unload local packages if the package is removed from remote cache
				for(PackageAdminData localPkgData : pkgListLocal){
					//omit packages from cache cluster that is not active
					URLData remoteURL = localPkgData.getURL();
					// Part II unloads a local package only when no up master lists it and the
					// master recorded for it is up. Packages from a down cluster are therefore
					// kept until that cluster returns.
					if(remoteAdminDataMap.get(localPkgData.getPkgId()) == null && statusMap.get(remoteURL) != null && statusMap.get(remoteURL)){
						unloadPackage(localPkgData.getPkgId());
						if(localPkgData.getPkgStructure().equals("MST")){
							for(String tssId : localPkgData.getTestSetIdList(false)){
								AdminCacheManager.getInstance().unloadAllACD(tssId);
							}
						}
						Log.info("PACKAGE CACHE: Package {} is unloaded", localPkgData.getPkgId());
					}
				}
			}


			//Part III: validate load-on-demand package
			pkgListLocal = getLoadedPackages();
			// Part III works on a list read again after Part II, so packages just unloaded are not
			// checked. Only a SLAVE checks on-demand expiry, and only for packages whose master is
			// up.
			if(ServerProperties.getCacheOption().equals("SLAVE") && pkgListLocal != null) {
				for(PackageAdminData localAdminData : pkgListLocal) {
					if(statusMap.get(localAdminData.getURL()) != null && statusMap.get(localAdminData.getURL())) {
						checkLoadOnDemandPackage(localAdminData);
					}
				}
			}
		}catch(Exception e){
			// Any failure skips the remaining parts, but the status map is still returned so the
			// caller can report per-server results.
			Log.error("PACKAGE CACHE: Unable to synchronize the packages from remote cache server. Abort the synchronization", e);
		}
		return statusMap;
	}
	
	/**
	 * Synchronize the packages with the package ADMIN files. This methods
	 * scan the file path and get all the package ADMIN files. The package
	 * ADMIN files are compared with its local package to check if the file
	 * is updated.If there are new or updated packages, it calls the
	 * synchronizePackageWithFile methods to retrieve and store the updated 
	 * packages from the package files. It also calls processExpiredPackages
	 * method to remove the expired packages.
	 * 
	 * @param syncDisabled - packages excluded from synchronization, "*" for all
	 */
	public void synchronizePackagesWithFile(String syncDisabled){
		// Syncs the cache with the package admin files in the package file location, then removes
		// expired packages. Both steps skip packages excluded by syncDisabled.
		File location = new File(ServerProperties.getPackageFileLocation());
		try{
			Log.info("PACKAGE CACHE SYNCH: scanning updated PAD from [{}], loaded packages:", location.getPath());
			if(syncDisabled != null){
				if(syncDisabled.equals("*")){
					Log.info("PACKAGE CACHE SYNCH: synchronization is disabled for all packages");
				}else{
					Log.info("PACKAGE CACHE SYNCH: synchronization is disabled for [{}]", syncDisabled);
				}
			}
			
			// A syncDisabled of "*" skips both the scan and the expiry step, but the source
			// message and load timestamp below are still set.
			if(syncDisabled == null || !syncDisabled.equals("*")){
				// The file names of the loaded package admin data go to the scan together with the
				// override list and syncDisabled, and are logged for reference.
				Set<String> padNameSet = new HashSet<String>();
				for(PackageAdminData loadedPAD : getLoadedPackages()){
					padNameSet.add(loadedPAD.getPackageAdminFileName());
					Log.info("\t" + loadedPAD.getPackageAdminFileName());
				}
				if(padNameSet.isEmpty()){
					Log.info("\tEmpty");
				}
				
				Set<String> loadPADList = new HashSet<String>();
				String env = ServerProperties.getEnvironment();
				// The package override list is read only in the localenv environment; elsewhere an
				// empty set goes to the scan.
				if(env != null && env.equals("localenv")){
					List<String> pkgList = ServerProperties.readPackageOverrideList();
					loadPADList.addAll(pkgList);
				}
				Log.info("PACKAGE CACHE SYNCH: environment = {}, package override list = {}", env, loadPADList);

				List<PackageAdminData> padList = ServerUtility.getPackageFileAccess().scanPackageAdminData(location, loadPADList, padNameSet, syncDisabled);
				if(padList.size() > 0){
					//synchronize package
					for(PackageAdminData padFile : padList){
						// A failure on one file is logged and the remaining files are still
						// processed.
						try{
							synchronizePackageWithFile(padFile);
						}catch (Exception e) {
							Log.error("PACKAGE CACHE SYNCH: Unable to synchronize the package {}", padFile.getPkgId(), e);
						}
					}
				}else{
					Log.info("PACKAGE CACHE SYNCH:: all packages are up-to-date");
				}
			}
			setCacheSourceMessage("The caches are loaded from: " + location.getPath());
			// Recorded even when syncDisabled is "*", so the status still shows a recent load.
			cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
			Log.info("PACKAGE CACHE SYNCH: total loaded packages = {}", getPackageCache().size());

			Log.info("PACKAGE CACHE SYNCH: starting removing expired packages");
			if(syncDisabled == null || !syncDisabled.equals("*")){
				// The expiry step uses the same syncDisabled value, so packages excluded from
				// synchronization are also kept from expiring.
				processExpiredPackages(syncDisabled);
			}
			Log.info("PACKAGE CACHE SYNCH: completed removing expired packages");

		}catch (Exception e) {
			// Any exception ends the run at that point, so a failed scan also skips the expiry
			// step.
			Log.error("PACKAGE CACHE: Unable to synchronize the packages with {}. Abort the synchronization. {}", location.getPath(), e);
		}
	}
	
	/**
	 * Check if load-on-demand package is ready to be unloaded or not. 
	 * It compares the elapsed time since the last access of the package with the demand load hour.
	 * @param pkgAdminData
	 */
	private void checkLoadOnDemandPackage(PackageAdminData pkgAdminData) {
		// Elapsed time is measured in minutes outside production and in hours in production, so
		// demandLoadHour is read as minutes in test setups. For example, in production a demand
		// hour of 2 with last access 3 hours ago gives elapsed 3 and unloads the package; outside
		// production the same 2 means two minutes.
		long divided = 1000 * 60;
		if(ServerProperties.isProduction()){
			divided *= 60; //convert to hour
		}
		Log.info("LOAD-ON-DEMAND: checking package = {}, isLoadOnDemand = {}, isPackageLoaded = {}", pkgAdminData.getPkgId(), pkgAdminData.isLoadOnDemand(), pkgAdminData.isPackageLoaded());
		// Only load-on-demand packages whose content is loaded are checked; admin-only entries
		// have nothing to unload.
		if(pkgAdminData.isLoadOnDemand() && pkgAdminData.isPackageLoaded()) {
			long time = pkgAdminData.getLastAccessTimestamp();
			// With absolute time, the clock runs from the on-demand load time, so use does not
			// extend the package's stay. Otherwise it runs from the last access.
			if(ServerProperties.isLoadOnDemandAbsoluteTime()){
				time = pkgAdminData.getLoadedOnDemandTimestamp();
			}
			// Integer division truncates, so 119 minutes gives 1 in production.
			long elapsedTime = (System.currentTimeMillis() - time)/divided;
			Log.info("LOAD-ON-DEMAND: package = {}, elapsed time since last access = {}, demandLoadHour = {}, lastAccessTime = {}", pkgAdminData.getPkgId(), elapsedTime, pkgAdminData.getDemandLoadHour(), time);
			// A demandLoadHour of 0 unloads at the first check after loading, because elapsed time
			// is never below 0 for a past timestamp.
			if(elapsedTime >= pkgAdminData.getDemandLoadHour()) {
				unloadPackageOnDemand(pkgAdminData.getPkgId());
				Log.info("LOAD-ON-DEMAND: Package {} is unloaded", pkgAdminData.getPkgId());
			}
		}
	}

    /**
     * Brings one package into line with the copy a master reports. A new package, or one with a
     * different loaded timestamp, is fetched whole with its ACD and MD5 checksums. Otherwise the
     * local admin data is patched admin by admin, fetching only changed test configs, ACD, eSKM
     * score configs and block forms, and is finally passed through updatePackageAdminData.
     */
    private void synchronizePackage(PackageAdminData remotePkgData) throws Exception
    {
        String instance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
        PackageAdminData localPkgData = getLoadedPackage(remotePkgData.getPkgId());

        Log.info("PACKAGE CACHE: local package - {}", localPkgData);
        Log.info("PACKAGE CACHE: remote package - {}", remotePkgData);

        if (ServerProperties.getCacheOption().equals("SLAVE"))
        {
            //*** use the remote url ***
            setRemoteURL(remotePkgData);
        }
        // A BACKUP-MASTER stores the remote admin data straight away, but with the local last
        // access, so its own access history survives. The comparison below still uses the earlier
        // local object.
        if (ServerProperties.getCacheOption().equals("BACKUP-MASTER") && localPkgData != null)
        {
            //*** copy local last access time to remote ***
            remotePkgData.resetLastAccessTimestamp();
            remotePkgData.setLastAccessTimestamp(localPkgData.getLastAccessTimestamp());
            //*** store remote package data in cache ***
            putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
        }

        // Every package gets a semaphore before its content is first requested.
        if (localPkgData == null)
        {
            createSemaphore(remotePkgData.getPkgId());
        }

        // Any difference in loaded timestamp, older or newer, triggers a full fetch; equal
        // timestamps take the patch path.
        if (localPkgData == null || remotePkgData.getLoadedTimestamp() != localPkgData.getLoadedTimestamp())
        {
            // The request carries this server's own cache option as the cache type.
            GetPackage reqGetPackage = new GetPackage(instance, ServerProperties.getCacheOption(), remotePkgData.getPkgId());

            reqGetPackage.setRemoteURL(remotePkgData.getURL());

            // The response becomes the new entry through the four-argument setPackage, which
            // purges old data manager content and, on a SLAVE, stamps now as the on-demand load
            // time.
            HashMap<String, Object> packageList = (HashMap<String, Object>) ServerUtility.sendRequestCFSession(reqGetPackage);

            //*** update package data with new timestamp ***
            setPackage(remotePkgData.getPkgId(), packageList, instance, System.currentTimeMillis());

            // For MST packages, the ACD of every test set and active admin comes in one request
            // and is loaded into the admin cache.
            if (remotePkgData.getPkgStructure().equals("MST"))
            {
                //*** load acd for MST package ***
                GetAdminData reqGetAdminData = new GetAdminData(instance, remotePkgData.getPkgId(), remotePkgData.getTestSetIdList(false), remotePkgData.getActiveAdminCodeList());
                List<AdminControlDef> acdList = (List<AdminControlDef>) ServerUtility.sendRequestCFSession(reqGetAdminData);
                AdminCacheManager.getInstance().loadACD(acdList);
            }

            // MD5 checksums are fetched on every full fetch and stored with the data manager. A
            // null checksum list is logged as null and stored as returned.
            GetPkgChecksumResponse checksum = (GetPkgChecksumResponse) ServerUtility.sendRequestCFSession(new GetPkgChecksumInstruction(remotePkgData.getPkgId()));
            Log.info("MD5: MD5 checksum return from master, package = {}, MD5 = {}", checksum.getPkgCode(), checksum.getChecksums() == null? "null" : "size " + checksum.getChecksums().size());
            CacheServiceHandler.getDataManager().setMD5Checksum(remotePkgData.getPkgId(), checksum.getChecksums());
            Log.info("PACKAGE CACHE: Package {} MD5 checksum is updated", remotePkgData.getPkgId());

            Log.info("PACKAGE CACHE: Package {} is updated", remotePkgData.getPkgId());
        }
        else
        {
            //*** set the new expiration date ***
            localPkgData.setExpirationDate(remotePkgData.getExpirationDate());

            //*** remove inactive admin from local package data ***
            removeInactiveAdmin(localPkgData, remotePkgData);

            // The expiration date has just been copied, and admins that are inactive in the remote
            // copy have been cleared from caches. Each test set is now patched from the action
            // list that findAdminToProcess builds.
            for (String testSetId : remotePkgData.getTestSetIdList(false))
            {
                Log.info("PACKAGE CACHE: synchronizing {}", testSetId);
                TestSetAdminData remoteTestSet = remotePkgData.getTestSetAdminData(testSetId);
                TestSetAdminData localTestSet = localPkgData.getTestSetAdminData(testSetId);

                // Actions come per admin in the order new admin, test config, ACD and score
                // config, with deletions last. Each item is matched against every action type
                // below.
                List<ProcessAdminData> adminListToProcess = findAdminToProcess(remoteTestSet, remotePkgData.getAdminList(), localTestSet, localPkgData.getAdminList());

                boolean isProcessTestConfig = false;
                boolean isProcessScoreConfig = false;

                for (ProcessAdminData processAdminData : adminListToProcess)
                {
                    Log.info("PACKAGE CACHE: synchronizing admin, {}, {}, {}", processAdminData.getTestSetId(), processAdminData.getAdminCode(), processAdminData.getProcessType());

                    // A new admin is only added to the local admin list here; its test config, ACD
                    // and scores come through the actions that follow it.
                    if (processAdminData.getProcessType().equals("New Admin"))
                    {
                        localPkgData.addAdminData(processAdminData.getAdminData());
                        Log.info("PACKAGE CACHE: Admin is added {} - {}", processAdminData.getPkgId(), processAdminData.getAdminCode());
                    }

                    if (processAdminData.getProcessType().equals("Test Config"))
                    {
                        isProcessTestConfig = true;
                        TestConfigData remoteTestAdmin;
                        TestConfigCache tcCache;

                        // Test configs change only when content is loaded. A remote update time of
                        // 0 means the config is gone, so it is removed from the cache.
                        if (localPkgData.isPackageLoaded())
                        {
                            if (remoteTestSet.getTestConfigUpdateTime(processAdminData.getAdminCode()) != 0)
                            {
                                //*** get the updated test config ***
                                GetTestConfiguration reqGetTestConfig = new GetTestConfiguration(instance, processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode());
                                remoteTestAdmin = (TestConfigData) ServerUtility.sendRequestCFSession(reqGetTestConfig);

                                tcCache = getTestConfigCache(processAdminData.getPkgId(), processAdminData.getTestSetId());
                                tcCache.setTestConfigData(processAdminData.getAdminCode(), remoteTestAdmin);
                                Log.info("PACKAGE CACHE: Test Config is updated {}.{} - {} ", processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode());
                            }
                            else
                            {
                                //*** remove the test config from cache ***
                                tcCache = getTestConfigCache(processAdminData.getPkgId(), processAdminData.getTestSetId());

                                if (tcCache.removeTestConfigData(processAdminData.getAdminCode()))
                                {
                                    Log.info("PACKAGE CACHE: Test Config is removed {}.{} - {} ", processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode());
                                }
                            }
                       }
                    }

                    // ACD is fetched when content is loaded or the remote package is
                    // load-on-demand, so an on-demand package keeps current ACD while its content
                    // is out of memory.
                    if (processAdminData.getProcessType().equals("ACD") && (localPkgData.isPackageLoaded() || remotePkgData.isLoadOnDemand()))
                    {
                        GetAdminData reqGetAdminData = new GetAdminData(instance, processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode());
                        List<AdminControlDef> acdList = (List<AdminControlDef>) ServerUtility.sendRequestCFSession(reqGetAdminData);

                        AdminCacheManager.getInstance().loadACD(acdList);

                        Log.info("PACKAGE CACHE: ACD is updated {}.{} - {} ", processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode());
                    }

                    if (processAdminData.getProcessType().equals("ScoreConfig Object"))
                    {
                        isProcessScoreConfig = true;
                        ESKMCache cache = getESKMCache(processAdminData.getPkgId(), processAdminData.getTestSetId());

                        if (localPkgData.isPackageLoaded())
                        {
                            // A non-empty remote version list means: fetch only the versions named
                            // in the action, then drop cached versions the remote list no longer
                            // has. An empty list unloads all score configs of the admin.
                            if (!remoteTestSet.getESKMVersion(processAdminData.getAdminCode()).isEmpty())
                            {
                                //*** get updated eSKM ***
                                List<String> newSKMList = processAdminData.getESKMList();

                                if (newSKMList.size() > 0)
                                {
                                    GetScoreConfig reqGetScoreConfig = new GetScoreConfig(instance, processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode(), newSKMList);
                                    List<ScoreConfigData> scoreConfigs = (List<ScoreConfigData>) ServerUtility.sendRequestCFSession(reqGetScoreConfig);

                                    cache.addScoreConfig(processAdminData.getAdminCode(), scoreConfigs, true);
                                    Log.info("PACKAGE CACHE: eSKM ScoreConfig is added {}.{} - {} ", processAdminData.getPkgId(), processAdminData.getTestSetId(), newSKMList);
                                }

                                //*** remove inactive eSKM items ***
                                List<String> scList = remoteTestSet.getESKMVersion(processAdminData.getAdminCode());
                                cache.removeScoreConfig(processAdminData.getAdminCode(), scList);
                            }
                            else
                            {
                                //*** no eSKM, remove ***
                                if (cache.unloadScoreConfigObject(processAdminData.getAdminCode()))
                                {
                                    Log.info("PACKAGE CACHE: eSKM ScoreConfig is removed {}.{} - {} ", processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode());
                                }
                            }
                        }
                    }

                    // With content loaded, deleting an admin removes its ACD for MST packages or
                    // its test config otherwise, plus its eSKM scores. The admin leaves the local
                    // admin list either way.
                    if (processAdminData.getProcessType().equals("Delete Admin"))
                    {
                        ESKMCache cache;

                        if (localPkgData.isPackageLoaded())
                        {
                            TestConfigCache tcCache;

                            if (localPkgData.getPkgStructure().equals("MST"))
                            {
                                //*** remove the acd ***
                                AdminCacheManager.getInstance().unloadACD(processAdminData.getTestSetId(), processAdminData.getAdminCode());
                                Log.info("PACKAGE CACHE: ACD is removed {} - {} ", processAdminData.getTestSetId(), processAdminData.getAdminCode());
                            }
                            else
                            {
                                //*** remove the test config from cache ***
                                tcCache = getTestConfigCache(processAdminData.getPkgId(), processAdminData.getTestSetId());

                                if (tcCache.removeTestConfigData(processAdminData.getAdminCode()))
                                {
                                    Log.info("PACKAGE CACHE: Test Config is removed {}.{} - {} ", processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode());
                                }
                            }

                            if (localPkgData.getScoreModule().equals("eSKM"))
                            {
                                cache = getESKMCache(processAdminData.getPkgId(), processAdminData.getTestSetId());
                                cache.unloadScoreConfigObject(processAdminData.getAdminCode());
                            }
                        }

                        //*** remove the admin data from the package data***
                         localPkgData.removeAdminData(processAdminData.getAdminCode());
                        Log.info("PACKAGE CACHE: Admin is removed {} - {}", processAdminData.getPkgId(), processAdminData.getAdminCode());
                    }

                }

                // The two process flags only decide whether a summary line is logged.
                if (isProcessTestConfig && localPkgData.isPackageLoaded())
                {
                    Log.info("PACKAGE CACHE: Test Config cache is updated {}.{}", remotePkgData.getPkgId(), testSetId);
                }

                //*** check if block form updated ***
                if (remoteTestSet.getBlockFormUpdateTime() != localTestSet.getBlockFormUpdateTime())
                {
                    // Block forms are compared by update time. A non-zero remote time copies the
                    // times and form list, and fetches the forms when content is loaded. A remote
                    // time of 0 clears the times and, if content is loaded, the cached forms.
                    if (remoteTestSet.getBlockFormUpdateTime() != 0)
                    {
                        //*** get the updated block forms ***
                        localTestSet.setBlockFormUpdateTime(remoteTestSet.getBlockFormUpdateTime());
                        localTestSet.setBlockFormLoadedTimestamp(remoteTestSet.getBlockFormLoadedTimestamp());
                        localTestSet.setBlockFormList(remoteTestSet.getBlockFormList());

                        TestConfigCache tcCache;

                        if (localPkgData.isPackageLoaded())
                        {
                            GetBlockForm reqGetBlockForm = new GetBlockForm(instance, remotePkgData.getPkgId(), remoteTestSet.getTestSetId());
                            Map<String, TestConfigData> remoteBlockFormMap = (Map<String, TestConfigData>) ServerUtility.sendRequestCFSession(reqGetBlockForm);

                            tcCache = getTestConfigCache(remotePkgData.getPkgId(), remoteTestSet.getTestSetId());
                            tcCache.setBlockForms(remoteBlockFormMap);
                        }

                        Log.info("PACKAGE CACHE: block form is updated {}.{}", remotePkgData.getPkgId(), remoteTestSet.getTestSetId());
                    }
                    else
                    {
                        //*** remove the block form from cache ***
                        localTestSet.setBlockFormUpdateTime(0);
                        localTestSet.setBlockFormLoadedTimestamp(0);
                        TestConfigCache tcCache;

                        if (localPkgData.isPackageLoaded())
                        {
                            tcCache = getTestConfigCache(remotePkgData.getPkgId(), remoteTestSet.getTestSetId());
                            tcCache.clearBlockForms();
                        }

                        Log.info("PACKAGE CACHE: block form is removed {}.{}", remotePkgData.getPkgId(), remoteTestSet.getTestSetId());
                    }
                }

                if (isProcessScoreConfig && localPkgData.isPackageLoaded())
                {
                    Log.info("PACKAGE CACHE: {}.{} eSKM cache is updated", remotePkgData.getPkgId(), remoteTestSet.getTestSetId());
                }
            }

            //*** if the content checksum or iset version changed, fetch the new MD5 checksums ***
            if ((remotePkgData.getContentChecksum() != null && !remotePkgData.getContentChecksum().equals(localPkgData.getContentChecksum())) ||
                (remotePkgData.getIsetVersion() != null && !remotePkgData.getIsetVersion().equals(localPkgData.getIsetVersion())))
            {
                // Checksums are fetched again only when the remote content checksum or iset
                // version is set and differs from the local one.
                GetPkgChecksumResponse checksum = (GetPkgChecksumResponse) ServerUtility.sendRequestCFSession(new GetPkgChecksumInstruction(remotePkgData.getPkgId()));
                CacheServiceHandler.getDataManager().setMD5Checksum(remotePkgData.getPkgId(), checksum.getChecksums());

                Log.info("PACKAGE CACHE: Package {} MD5 checksum is updated", remotePkgData.getPkgId());
            }

            //*** update local package data ***
            updatePackageAdminData(remotePkgData);

            Log.info("PACKAGE CACHE: local package synchronization - {}", localPkgData);
        }
    }
    
    /**
     * Synchronize package admin data between package admin data (from file) and package admin data (loaded).
     * 
     * @param padFile Package admin data from package file
     * @throws Exception if a package file cannot be read or loaded
     */
    private void synchronizePackageWithFile(PackageAdminData padFile) throws Exception {
        // Brings one package into line with its package admin file. A new package is loaded from
        // files; an existing one gets the file's admin data plus per-admin actions from
        // comparePackageAdminData.
        String pkgId = padFile.getPkgId();
        PackageAdminData padLoaded = this.getLoadedPackage(pkgId);
        Log.info("PACKAGE CACHE SYNCH: starting synchronization {}", pkgId);
        Log.info("PACKAGE CACHE SYNCH: package local - {}", padLoaded);
        Log.info("PACKAGE CACHE SYNCH: package file - {}", padFile);
        
        // A package not yet cached gets its semaphore before anything is loaded.
        if (padLoaded == null) {
            this.createSemaphore(pkgId);
        } 
        
        if (padLoaded == null) {
            Log.info("PACKAGE CACHE SYNCH: loading package [{}] ...", pkgId);
            
            // A newly loaded package starts with its last access reset.
            padFile.resetLastAccessTimestamp();
            HashMap<String, Object> pkgMap = new HashMap<>();
            pkgMap.put("PACKAGE_INFO", padFile);
            
            // A load-on-demand package is cached with admin data only, marked not loaded, with now
            // as its on-demand load time. Any other package is read in full by CacheLoader, whose
            // map replaces the one built here.
            if (padFile.isLoadOnDemand()) {
                padFile.setPackageLoaded(false);
                padFile.setLoadedOnDemandTimestamp(System.currentTimeMillis());
                Log.info("PACKAGE CACHE SYNCH: PAD [{}] is loaded", pkgId);
            } else {
                padFile.setPackageLoaded(true);
                pkgMap = CacheLoader.getInstance().loadPackageFromFile(padFile);
                Log.info("PACKAGE CACHE SYNCH: Package [{}] is loaded", pkgId);
            }

            // ACD is read from file for MST packages that are fully loaded, or that are
            // load-on-demand with an ACD download time of 0.
            if (padFile.getPkgStructure().equals("MST") && (!padFile.isLoadOnDemand() || padFile.getACDDownloadTime() == 0)) {
                CacheLoader.getInstance().loadACDFromFile(padFile);
                
                for (String tssId : padFile.getTestSetIdList(false)) {
                    TestSetAdminData tss = padFile.getTestSetAdminData(tssId);
                    // Marks ACD as loaded now on each test set of the file's admin data.
                    tss.setACDLoadedTimestamp(System.currentTimeMillis());
                }
            }
            
            // Stored through the two-argument setPackage, so no content is purged and no flags
            // change.
            this.setPackage(padFile.getPkgId(), pkgMap);
        } else {
            Log.info("PACKAGE CACHE SYNCH: synchronize package [{}] ...", pkgId);
            
            // Actions are computed against the cached admin data before it is replaced by the
            // file's data. The replacement keeps the cached loaded flag and last access.
            List<ProcessAdminData> processList = this.comparePackageAdminData(padFile, padLoaded);
            padFile.setPackageLoaded(padLoaded.isPackageLoaded());
            padFile.setLastAccessTimestamp(padLoaded.getLastAccessTimestamp());
            // getPackage reads through get, so on the timeout table this also counts as a use of
            // the package.
            this.getPackage(pkgId).put("PACKAGE_INFO", padFile);
            Log.info("PACKAGE CACHE SYNCH: PAD [{}] is updated", pkgId);
            
            // One timestamp is shared by all actions of this pass.
            long currTime = System.currentTimeMillis(); 
            for (ProcessAdminData processData : processList) {
                String testSetId = processData.getTestSetId();
                String adminCode = processData.getAdminCode();
                TestSetAdminData tssFile = padFile.getTestSetAdminData(testSetId);
                TestSetAdminData tssLoaded = padLoaded.getTestSetAdminData(testSetId);
                Log.info("PACKAGE CACHE SYNCH: processing ...; pkgId = {}, testSetId = {}, adminCode = {}, type = {}, isPackageLoaded = {}", 
                        pkgId, testSetId, adminCode, processData.getProcessType(), padLoaded.isPackageLoaded());
                
                // Most cases change caches only when content is loaded. ACD also runs for
                // load-on-demand packages, deactivation always clears caches, and reactivation
                // reloads files unless the package is load-on-demand.
                switch (processData.getProcessType()) {
                // A new admin with loaded content gets its test config when the file's update time
                // is non-zero, every eSKM score file when the score module is eSKM, and its ACD
                // for MST packages. Each load is stamped on the file's test set.
                case "New Admin":
                    if (padLoaded.isPackageLoaded()) {
                        if (tssFile.getTestConfigUpdateTime(adminCode) != 0) {
                            TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                            File file = padFile.getTestConfigFile(testSetId, adminCode);
                            TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, padFile.getKeyPassword());
                            tcCache.setTestConfigData(adminCode, data);
                            tssFile.setTestConfigLoadedTimestamp(System.currentTimeMillis());
                            Log.info("PACKAGE CACHE SYNCH: test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
                                    pkgId, testSetId, adminCode, file.getPath());
                        }
                        
                        if (padFile.getScoreModule().equals("eSKM")) {
                            ESKMCache scCache = this.getESKMCache(pkgId, testSetId);
                            List<ScoreConfigData> scList = new ArrayList<ScoreConfigData>();
                            for (File scFile : padFile.getScoreFile(testSetId, adminCode)) {
                                ScoreConfigData data = (ScoreConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(scFile, padFile.getKeyPassword());
                                scList.add(data);
                            }
                            scCache.addScoreConfig(processData.getAdminCode(), scList, true);
                            tssFile.setESKMLoadedTimestamp(System.currentTimeMillis());
                            Log.info("PACKAGE CACHE SYNCH: Score is loaded. pkgId = {}, testSetId = {}, adminCode = {}, ver = {}", 
                                    pkgId, testSetId, adminCode, tssFile.getESKMVersion(adminCode));
                        }
                        
                        if (padFile.getPkgStructure().equals("MST")) {
                            CacheLoader.getInstance().loadACDFromFile(padFile, testSetId, adminCode);
                            tssFile.setACDLoadedTimestamp(System.currentTimeMillis());
                            Log.info("PACKAGE CACHE SYNCH: ACD is loaded. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                        }
                        Log.info("PACKAGE CACHE SYNCH: new admin is loaded. pkgId = {}, adminCode = {}", pkgId, adminCode);
                    } else {
                        Log.info("PACKAGE CACHE SYNCH: package is not loaded, no further actions are needed for a new admin. pkgId = {}, adminCode = {}", pkgId, adminCode);
                    }
                    break;
                // Update Admin pairs a new admin code with a removed one that has the same end
                // date (see comparePackageAdminData), and the paired Delete Admin removes the old
                // code. Here the new code's test config and every score file are read.
                case "Update Admin":
                    if (padLoaded.isPackageLoaded()) {
                        TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                        File file = padFile.getTestConfigFile(testSetId, adminCode);
                        TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, padFile.getKeyPassword());
                        tcCache.setTestConfigData(adminCode, data);
                        tssFile.setTestConfigLoadedTimestamp(System.currentTimeMillis());
                        Log.info("PACKAGE CACHE SYNCH: test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
                                pkgId, testSetId, adminCode, file.getPath());
                        
                        ESKMCache scCache = this.getESKMCache(pkgId, testSetId);
                        List<ScoreConfigData> scList = new ArrayList<ScoreConfigData>();
                        for (File scFile : padFile.getScoreFile(testSetId, adminCode)) {
                            ScoreConfigData scData = (ScoreConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(scFile, padFile.getKeyPassword());
                            scList.add(scData);
                        }
                        scCache.addScoreConfig(processData.getAdminCode(), scList, true);
                        tssFile.setESKMLoadedTimestamp(System.currentTimeMillis());
                        Log.info("PACKAGE CACHE SYNCH: Scores are updated. pkgId = {}, testSetId = {}, adminCode = {}, ver = {}", 
                                pkgId, testSetId, adminCode, tssFile.getESKMVersion(adminCode));
                    } 
                    break;
                // With content loaded, MST packages drop the admin's ACD and other packages drop
                // its test config; eSKM scores are dropped in both cases.
                case "Delete Admin":
                    if (padLoaded.isPackageLoaded()) {
                        if (padLoaded.getPkgStructure().equals("MST")) {
                            AdminCacheManager.getInstance().unloadACD(testSetId, adminCode);
                            Log.info("PACKAGE CACHE SYNCH: ACD is removed. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                        } else {
                            TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                            if (tcCache.removeTestConfigData(adminCode)) {
                                Log.info("PACKAGE CACHE SYNCH: test config is removed. pkgId = {}, testSetId = {}, adminCode = {}",
                                        pkgId, testSetId, adminCode);      
                            }
                        }
                        
                        if (padLoaded.getScoreModule().equals("eSKM")) {
                            ESKMCache cache = this.getESKMCache(pkgId, testSetId);
                            cache.unloadScoreConfigObject(adminCode);
                            Log.info("PACKAGE CACHE SYNCH: ACD is removed. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                        }
                    } 
                    Log.info("PACKAGE CACHE SYNCH: Admin is removed. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                    break;
                // Re-reads the single test config file with the package key password and replaces
                // the cached config.
                case "Test Config":
                    if (padLoaded.isPackageLoaded()) {
                        File file = padFile.getTestConfigFile(testSetId, adminCode);
                        TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, padFile.getKeyPassword());
                        TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                        tcCache.setTestConfigData(adminCode, data);
                        tssLoaded.setTestConfigLoadedTimestamp(currTime);
                        Log.info("PACKAGE CACHE SYNCH: test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
                                pkgId, testSetId, adminCode, file.getPath());
                    } 
                    break;
                // Reads only the versions listed in the action, each from its own file, and adds
                // them to the score cache.
                case "ScoreConfig Object":
                    ESKMCache cache = this.getESKMCache(padFile.getPkgId(), testSetId);
                    if (padLoaded.isPackageLoaded()) {
                        List<String> newSCList = processData.getESKMList();
                        List<ScoreConfigData> newSCDataList = new ArrayList<ScoreConfigData>();
                        for (String scVersion : newSCList) {
                            File scFile = padFile.getScoreFile(testSetId, adminCode, scVersion);
                            ScoreConfigData scData = (ScoreConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(scFile, padFile.getKeyPassword());
                            newSCDataList.add(scData);
                        }
                        cache.addScoreConfig(processData.getAdminCode(), newSCDataList, true);
                        tssLoaded.setESKMLoadedTimestamp(currTime);
                        Log.info("PACKAGE CACHE SYNCH: Scores are updated. pkgId = {}, testSetId = {}, adminCode = {}, ver = {}", 
                                pkgId, testSetId, adminCode, newSCList);
                    }
                    break;
                case "ACD":
                    // Runs for loaded packages and also for load-on-demand ones, so their ACD
                    // stays current without content.
                    if (padLoaded.isPackageLoaded() || padFile.isLoadOnDemand()) {
                        CacheLoader.getInstance().loadACDFromFile(padFile, testSetId, adminCode);
                        tssLoaded.setACDLoadedTimestamp(currTime);
                        Log.info("PACKAGE CACHE SYNCH: ACD is updated. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                    } 
                    break;
                // Deactivation clears the admin's test config, scores and ACD, and the versions
                // recorded on the loaded test set, whether or not content is loaded.
                case "Admin Active To Inactive":
                    TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                    if (tcCache != null) {
                        tcCache.removeAdmin(adminCode);
                        tssLoaded.removeTestConfigUpdateTime(adminCode);
                        tssLoaded.setTestConfigLoadedTimestamp(0);
                        Log.info("PACKAGE CACHE SYNCH (active to inactive): test config is removed. pkgId = {}, testSetId = {}, adminCode = {}", 
                                pkgId, testSetId, adminCode);
                    }
                    
                    ESKMCache scCache = this.getESKMCache(pkgId, testSetId);
                    if (scCache != null) {
                        scCache.unloadScoreConfigObject(adminCode);
                        tssLoaded.removeESKMVersion(adminCode);
                        tssLoaded.setESKMLoadedTimestamp(0);
                        Log.info("PACKAGE CACHE SYNCH (active to inactive): score is removed. pkgId = {}, testSetId = {}, adminCode = {}", 
                                pkgId, testSetId, adminCode);
                    }
                    
                    AdminCacheManager.getInstance().unloadACD(testSetId, adminCode);
                    tssLoaded.removeACDVersion(adminCode);
                    tssLoaded.setACDLoadedTimestamp(0);
                    Log.info("PACKAGE CACHE SYNCH (active to inactive): ACD is removed. pkgId = {}, testSetId = {}, adminCode = {}", 
                            pkgId, testSetId, adminCode);
                    break;
                case "Admin Inactive To Active":
                    // Reactivation reloads from the files named in the loaded admin data. Packages
                    // that are not load-on-demand get their Legacy test configs and recorded eSKM
                    // versions back, and every MST package gets its ACD.
                    if (!padLoaded.isLoadOnDemand()) {
                        if (padLoaded.getPkgStructure().equals("Legacy")) {
                            File file = padLoaded.getTestConfigFile(testSetId, adminCode);
                            TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, padLoaded.getKeyPassword());
                            tcCache = this.getTestConfigCache(pkgId, testSetId);
                            tcCache.setTestConfigData(adminCode, data);
                            tssLoaded.setTestConfigLoadedTimestamp(currTime);
                            Log.info("PACKAGE CACHE SYNCH (inactive to active): test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
                                    pkgId, testSetId, adminCode, file.getPath());
                        }
                     
                        cache = this.getESKMCache(pkgId, testSetId);
                        List<String> scList = tssLoaded.getESKMVersion(adminCode);
                        List<ScoreConfigData> scDataList = new ArrayList<ScoreConfigData>();
                        for (String scVersion : scList) {
                            File scFile = padLoaded.getScoreFile(testSetId, adminCode, scVersion);
                            ScoreConfigData scData = (ScoreConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(scFile, padLoaded.getKeyPassword());
                            scDataList.add(scData);
                        }
                        cache.addScoreConfig(adminCode, scDataList, true);
                        tssLoaded.setESKMLoadedTimestamp(currTime);
                        Log.info("PACKAGE CACHE SYNCH (inactive to active): Scores are loaded. pkgId = {}, testSetId = {}, adminCode = {}, ver = {}", 
                                pkgId, testSetId, adminCode, scList);
                    }
                    
                    if (padLoaded.getPkgStructure().equals("MST")) {
                        TestSetAdminData tssData = padLoaded.getTestSetAdminData(testSetId);
                        CacheLoader.getInstance().loadACDFromFile(padLoaded, testSetId, adminCode);
                        tssData.setACDLoadedTimestamp(currTime);
                        Log.info("PACKAGE CACHE SYNCH (inactive to active): ACD is loaded. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                    }
                    break;
                default :
                    break;
                }
            }
            
            Log.info("PACKAGE CACHE SYNCH: completed synchronization {}", pkgId);
        } 
    }

    /**
     * Compare package admin data (File) and package admin data (Loaded).
     * 
     * @param padFile Package admin data (from package file)
     * @param padLoaded Package admin data (loaded)
     * @return List\<ProcessAdminData\> List of package admin data that need to be modified (add/update/delete)
     */
    public List<ProcessAdminData> comparePackageAdminData(PackageAdminData padFile, PackageAdminData padLoaded) {
        // Builds the action list for synchronizePackageWithFile by comparing each test set and
        // admin of the file data with the loaded data. Admin codes found only in the loaded data
        // give no action here, and only the replacement case yields Delete Admin.
        String pkgId = padFile.getPkgId();
        Log.info("Compare PAD (File): PAD File = {}", padFile);
        Log.info("Compare PAD (File): PAD Loaded = {}", padLoaded);
        
        Set<ProcessAdminData> resultSet = new HashSet<ProcessAdminData>();
        for (String testSetId : padFile.getTestSetIdList(false)) {
            TestSetAdminData tssFile = padFile.getTestSetAdminData(testSetId);
            TestSetAdminData tssLoaded = padLoaded.getTestSetAdminData(testSetId);
            
            for (AdminData adminDataFile : padFile.getAdminList()) {
                String adminCode = adminDataFile.getAdminCode();
                AdminData adminLoaded = padLoaded.getAdminData(adminCode);
                
                // An admin code missing from the loaded data is a replacement when a loaded admin
                // has the same non-zero end date: Update Admin for the new code plus Delete Admin
                // for the old one. Otherwise it is New Admin. For example, file admin A2 ending
                // 5000 and loaded A1 ending 5000 give Update A2 and Delete A1.
                if (adminLoaded == null) {
                    Log.info("Compare PAD (File): admin file = {}, admin loaded = null, loaded admin size = {}", adminCode, padLoaded.getAdminList().size());
                    // check previous update admin
                    boolean isNewAdmin = true;
                    for (AdminData adminDataLoaded : padLoaded.getAdminList()) {
                        if (adminDataLoaded.getAdminEndDate() != 0 && adminDataFile.getAdminEndDate() != 0) {
                            if (adminDataLoaded.getAdminEndDate() == adminDataFile.getAdminEndDate()) {
                                ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Update Admin");
                                data.setAdminData(adminDataFile);
                                resultSet.add(data);
                                resultSet.add(new ProcessAdminData(pkgId, testSetId, adminDataLoaded.getAdminCode(), "Delete Admin"));
                                isNewAdmin = false;
                                Log.info("Compare PAD (File): admin (file) = {} is updated admin", adminCode);
                                break;
                            }  
                        }                    
                    }
                    
                    if (isNewAdmin) {                 
                        ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "New Admin");
                        data.setAdminData(adminDataFile); 
                        resultSet.add(data);
                        Log.info("Compare PAD (File): admin (file) = {} is new admin", adminCode);
                    }
                } else {
                    Log.info("Compare PAD (File): admin [{}] active status: loaded = {}, file = {}", adminCode, adminLoaded.isActive(), adminDataFile.isActive());
                    // For admins active in both, each of these adds an action: a changed test
                    // config update time, new eSKM versions, or, for MST, a changed ACD version or
                    // adjusted date.
                    if (adminDataFile.isActive() && adminLoaded.isActive()) {
                        if (tssFile.getTestConfigUpdateTime(adminCode) != tssLoaded.getTestConfigUpdateTime(adminCode)) {
                            ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config");
                            data.setAdminData(adminDataFile);
                            resultSet.add(data);
                            Log.info("Compare PAD (File): test config is updated with same admin. admin = {}", adminCode);
                        }
                        
                        if (padFile.getScoreModule().equals("eSKM")) {
                            if (!tssLoaded.compareESKMVersion(adminCode, tssFile.getESKMVersion(adminCode))) {
                                // Only versions present in the file and not loaded are listed, so
                                // when the change is only removals no score action is added.
                                List<String> newESKMList = tssFile.getNewESKMVersion(adminCode, tssLoaded.getESKMVersion(adminCode));
                                if (!newESKMList.isEmpty()) {
                                    ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "ScoreConfig Object");
                                    data.setAdminData(adminDataFile);
                                    data.setESKMList(newESKMList);
                                    resultSet.add(data);
                                    Log.info("Compare PAD (File): scores are updated with same admin. admin = {}", adminCode);
                                }
                            }
                        } 
                        
                        if (padFile.getPkgStructure().equals("MST")) {
                            if ((tssFile.getACDVersion(adminCode) != tssLoaded.getACDVersion(adminCode))
                                    || (adminDataFile.getAdjAdminStartDate() != adminLoaded.getAdjAdminStartDate())
                                    || (adminDataFile.getAdjAdminEndDate() != adminLoaded.getAdjAdminEndDate())) {
                                ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "ACD");
                                data.setAdminData(adminDataFile);
                                resultSet.add(data);
                                if (tssFile.getACDVersion(adminCode) != tssLoaded.getACDVersion(adminCode)) {
                                    Log.info("Compare PAD (File): ACD update. admin = {}", adminCode);
                                } else {
                                    Log.info("Compare PAD (File): ACD extension. admin = {}", adminCode);
                                }
                            }   
                        }
                    }
                        
                    // Active-state changes produce transition actions instead of content
                    // comparisons.
                    if (!adminDataFile.isActive() && adminLoaded.isActive()) {
                        ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Admin Active To Inactive");
                        data.setAdminData(adminDataFile);
                        resultSet.add(data);
                        Log.info("Compare PAD (File): Active admin to inactive admin. admin = {}", adminCode);
                    }
                    
                    if (adminDataFile.isActive() && !adminLoaded.isActive()) {
                        ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Admin Inactive To Active");
                        data.setAdminData(adminDataFile);
                        resultSet.add(data);
                        Log.info("Compare PAD (File): Inactive admin to active admin. admin = {}", adminCode);
                    }
                }
            }
        }
        
        // Actions are sorted by process index, so they run grouped by type rather than in
        // discovery order.
        if (resultSet.size() > 0) {
            List<ProcessAdminData> list = new ArrayList<>(resultSet);
            Collections.sort(list, Comparator.comparing(ProcessAdminData::getProcessIndex));
            return list;
        } 
        // Empty when nothing differs.
        return new ArrayList<ProcessAdminData>();  
    }

	/**
	 * Process the admin state changes for all loaded packages.
	 * 
	 * @throws Exception
	 */
	private void setAdminActive() throws Exception {
		// Re-evaluates each admin's active flag against the current time. On a change it loads or
		// drops that admin's caches across all test sets of the package.
		long currTime = System.currentTimeMillis();
		for (PackageAdminData padLoaded : getLoadedPackages()) {
			String pkgId = padLoaded.getPkgId();
			// check for active/inactive transition
			for (AdminData adminLoaded : padLoaded.getAdminList()) {
				String adminCode = adminLoaded.getAdminCode();
				boolean isActive = adminLoaded.isActive();
				// The previous flag is saved first; setActive(currTime) recomputes it, and only a
				// change triggers work.
				adminLoaded.setActive(currTime);
				if (adminLoaded.isActive() != isActive) {
					// admin state changed
					if (adminLoaded.isActive()) {
						Log.info(
								"PACKAGE CACHE SYNCH (admin transition): inactive to active. pkgId = {}, adminCode = {}",
								pkgId, adminCode);
						// On activation, packages that are not load-on-demand get their test
						// config files read (Legacy only) and their score files read.
						if (!padLoaded.isLoadOnDemand()) { // not a Load-on-Demand package
							if (padLoaded.getPkgStructure().equals(
									"Legacy")) {
								for (String testSetId : padLoaded
										.getTestSetIdList(false)) {
									// load test config files
									TestSetAdminData tssData = padLoaded
											.getTestSetAdminData(testSetId);
									File file = padLoaded.getTestConfigFile(
											testSetId, adminCode);
									TestConfigData data = (TestConfigData) ServerUtility
											.getPackageFileAccess()
											.readObjectFromFile(
													file,
													padLoaded.getKeyPassword());
									TestConfigCache tcCache = getTestConfigCache(
											pkgId, testSetId);
									tcCache.setTestConfigData(adminCode, data);
									tssData.setTestConfigLoadedTimestamp(currTime);
									Log.info(
											"PACKAGE CACHE SYNCH (admin transition): test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
											new Object[] { pkgId, testSetId,
													adminCode, file.getPath() });
								}
							}
							for (String testSetId : padLoaded
									.getTestSetIdList(false)) {
								// load score files
								TestSetAdminData tssData = padLoaded
										.getTestSetAdminData(testSetId);
								ESKMCache cache = getESKMCache(pkgId, testSetId);
								List<String> scList = tssData
										.getESKMVersion(adminCode);
								List<ScoreConfigData> scDataList = new ArrayList<ScoreConfigData>();
								for (String scVersion : scList) {
									File scFile = padLoaded.getScoreFile(
											testSetId, adminCode, scVersion);
									ScoreConfigData scData = (ScoreConfigData) ServerUtility
											.getPackageFileAccess()
											.readObjectFromFile(
													scFile,
													padLoaded.getKeyPassword());
									scDataList.add(scData);
								}
								cache.addScoreConfig(adminCode, scDataList, true);
								tssData.setESKMLoadedTimestamp(currTime);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): Scores are loaded. pkgId = {}, testSetId = {}, adminCode = {}, ver = {}",
										new Object[] { pkgId, testSetId,
												adminCode, scList });
							}
						}
						// On activation, ACD is reloaded for MST packages whatever the
						// load-on-demand setting.
						if (padLoaded.getPkgStructure().equals(
								"MST")) {
							for (String testSetId : padLoaded
									.getTestSetIdList(false)) {
								// load ACD files
								TestSetAdminData tssData = padLoaded
										.getTestSetAdminData(testSetId);
								CacheLoader.getInstance().loadACDFromFile(
										padLoaded, testSetId, adminCode);
								tssData.setACDLoadedTimestamp(currTime);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): ACD is loaded. pkgId = {}, testSetId = {}, adminCode = {}",
										new Object[] { pkgId, testSetId,
												adminCode });
							}
						}
					} else { // active to inactive transition
						Log.info(
								"PACKAGE CACHE SYNCH: active to inactive. pkgId = {}, adminCode = {}",
								pkgId, adminCode);
						// remove test config from memory
						for (String testSetId : padLoaded
								.getTestSetIdList(false)) {
							// On deactivation, test config, scores and ACD are cleared per test
							// set, and the recorded versions and load timestamps are reset to 0.
							TestSetAdminData loadedTSS = padLoaded.getTestSetAdminData(testSetId);
							// remove test config
							TestConfigCache tcCache = getTestConfigCache(pkgId,
									testSetId);
							if (tcCache != null) {
								tcCache.removeAdmin(adminCode);
								loadedTSS.removeTestConfigUpdateTime(adminCode);
								loadedTSS.setTestConfigLoadedTimestamp(0L);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): test config is removed. pkgId = {}, testSetId = {}, adminCode = {}",
										new Object[] { pkgId, testSetId,
												adminCode });
							}
							// remove score config
							ESKMCache scCache = getESKMCache(pkgId, testSetId);
							if (scCache != null) {
								scCache.unloadScoreConfigObject(adminCode);
								loadedTSS.removeESKMVersion(adminCode);
								loadedTSS.setESKMLoadedTimestamp(0L);
								Log.info(
										"PACKAGE CACHE SYNCH (admin transition): score is removed. pkgId = {}, testSetId = {}, adminCode = {}",
										new Object[] { pkgId, testSetId,
												adminCode });
							}
							// remove ACD
							AdminCacheManager mapper = AdminCacheManager
									.getInstance();
							mapper.unloadACD(testSetId, adminCode);
							loadedTSS.removeACDVersion(adminCode);
							loadedTSS.setACDLoadedTimestamp(0L);
							Log.info(
									"PACKAGE CACHE SYNCH (admin transition): ACD is removed. pkgId = {}, testSetId = {}, adminCode = {}",
									new Object[] { pkgId, testSetId, adminCode });
						}
					}
				}
			}
		}
	}

	/**
	 * Process the expired packages. If a package is expired or it is in
	 * "expired packages" flag file list, the package is unloaded.
	 * 
	 * @param syncDisabled
	 * @throws PackageFileException
	 */
	private void processExpiredPackages(String syncDisabled) throws PackageFileException {
		File location = new File(ServerProperties.getPackageFileLocation());
		// The expired-package set names package admin files; a listed file expires its package
		// even before its expiration date.
		Set<String> pkgexpSet = ServerUtility.getPackageFileAccess().getExpiredPackages(location);
		long currTime = System.currentTimeMillis();
		List<String> unloadPkgList = new ArrayList<String>();
		for (PackageAdminData padLoaded : getLoadedPackages()) {
			String pkgId = padLoaded.getPkgId();
			// syncDisabled excludes a package when its id equals it or starts with it, so PKG1
			// excludes both PKG1 and PKG10.
			if (syncDisabled != null
					&& (pkgId.equals(syncDisabled) || pkgId.startsWith(syncDisabled))) {
				continue;
			}
			// A package expires when now is past its expiration date or its admin file name is in
			// the expired set.
			if (currTime > padLoaded.getExpirationDate()
					|| pkgexpSet.contains(padLoaded.getPackageAdminFileName())) {
				unloadPkgList.add(pkgId);
			}
		}
		for (String pkgId : unloadPkgList) {
			unloadPackage(pkgId);
			Log.info("PACKAGE CACHE SYNCH (expiring): package [{}] is unloaded", pkgId);
		}
		// Load On Demand check
		Log.info("PACKAGE CACHE SYNCH (expiring): check load-on-demand packages");
		// The on-demand check runs on a list read after the unloads.
		for (PackageAdminData padLoaded : getLoadedPackages()) {
			checkLoadOnDemandPackage(padLoaded);
		}
	}

	/**
	 * Remove the inactive admin config objects.
	 * 
	 * @param localPkgData
	 *            : local package
	 * @param remotePkgData
	 *            : package from properties
	 */
	private void removeInactiveAdmin(PackageAdminData localPkgData, PackageAdminData remotePkgData) {
		// Inactive admins come from the remote copy, while caches and versions are cleared on the
		// local test sets.
		List<AdminData> inactiveAdminList = remotePkgData.getInactiveAdmin();
		if (inactiveAdminList.size() == 0) {
			return; // nothing to do
		}
		String pkgId = localPkgData.getPkgId();
		for (String tssId : localPkgData.getTestSetIdList(false)) {
			for (AdminData inactiveAdmin : inactiveAdminList) {
				TestSetAdminData tssAdmin = localPkgData.getTestSetAdminData(tssId);
				// Each cache is cleared only when the local test set records something for the
				// admin: a non-zero test config update time, a non-empty eSKM version list, or a
				// non-zero ACD version.
				if (tssAdmin.getTestConfigUpdateTime(inactiveAdmin.getAdminCode()) != 0) {
					TestConfigCache cache = getInstance().getTestConfigCache(
							pkgId, tssId);
					if (cache != null) {
						cache.removeTestConfigData(inactiveAdmin.getAdminCode());
					}
					if (tssAdmin.removeTestConfigUpdateTime(inactiveAdmin.getAdminCode()) != null) {
						Log.info("Inactive TestConfig is removed. package = {}, TSS = {}, admin = {}",
										new Object[] { pkgId, tssId,
												inactiveAdmin.getAdminCode() });
					}
				}
				if (tssAdmin.getESKMVersion(inactiveAdmin.getAdminCode()).size() != 0) {
					ESKMCache cache = getInstance().getESKMCache(pkgId, tssId);
					if (cache != null) {
						cache.removeScoreConfig(inactiveAdmin.getAdminCode(),
								new ArrayList<String>());
					}
					if (tssAdmin.removeESKMVersion(inactiveAdmin.getAdminCode()) != null) {
						Log.info("Inactive ScoreConfig is removed. package = {}, TSS = {}, admin = {}",
										new Object[] { pkgId, tssId,
												inactiveAdmin.getAdminCode() });
					}
				}
				if (tssAdmin.getACDVersion(inactiveAdmin.getAdminCode()) != 0) {
					AdminCacheManager mapper = AdminCacheManager.getInstance();
					mapper.unloadACD(tssId, inactiveAdmin.getAdminCode());
					if (tssAdmin.removeACDVersion(inactiveAdmin.getAdminCode()) != null) {
						Log.info("Inactive ACD is removed. package = {}, TSS = {}, admin = {}",
										new Object[] { pkgId, tssId,
												inactiveAdmin.getAdminCode() });
					}
				}
			}
		}
	}

	/**
	 * Compare the two set of admin list to check whether they are newly added
	 * or updated. The two lists are from the different package sources.
	 * 
	 * @param remoteTestSet
	 *            : test set from properties
	 * @param remoteAdminList
	 *            : admin from properties
	 * @param localTestSet
	 *            : last saved test set
	 * @param localAdminList
	 *            : local admin
	 * @return a list contains the process updates
	 */
	private List<ProcessAdminData> findAdminToProcess(TestSetAdminData remoteTestSet,
			List<AdminData> remoteAdminList, TestSetAdminData localTestSet,
			List<AdminData> localAdminList) {
		// Maps admins by admin code; a code appearing twice in a list keeps the last admin data.
		List<ProcessAdminData> resultList = new ArrayList<ProcessAdminData>();
		Map<String, AdminData> remoteAdminMap = new HashMap<String, AdminData>();
		Map<String, AdminData> localAdminMap = new HashMap<String, AdminData>();
		for (AdminData adminData : remoteAdminList) {
			remoteAdminMap.put(adminData.getAdminCode(), adminData);
		}
		for (AdminData adminData : localAdminList) {
			localAdminMap.put(adminData.getAdminCode(), adminData);
		}
		String pkgId = remoteTestSet.getPkgId();
		String testSetId = remoteTestSet.getTestSetId();
		for (AdminData remoteAdminData : remoteAdminList) {
			String adminCode = remoteAdminData.getAdminCode();
			AdminData localAdminData = localAdminMap.get(adminCode);
			// A new admin yields New Admin, followed by Test Config, ACD and ScoreConfig actions
			// for whatever the remote test set has. The score action carries the full remote
			// version list.
			if (localAdminData == null) { // new admin
				ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "New Admin");
				data.setAdminData(remoteAdminData);
				resultList.add(data);
				if (remoteTestSet.getTestConfigUpdateTime(adminCode) != 0) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
				}
				if (remoteTestSet.getACDVersion(adminCode) != 0) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "ACD"));
				}
				if (remoteTestSet.getESKMVersion(adminCode).size() != 0) {
					ProcessAdminData data1 = new ProcessAdminData(pkgId, testSetId, adminCode, "ScoreConfig Object");
					data1.setESKMList(remoteTestSet.getESKMVersion(adminCode));
					resultList.add(data1);
				}
			} else { // existing admin
				// An existing admin yields Test Config when update times differ, and ACD when the
				// version or an adjusted date differs. It yields ScoreConfig, with only the new
				// versions, when the remote list is non-empty and differs.
				if (localTestSet.getTestConfigUpdateTime(adminCode) != remoteTestSet
						.getTestConfigUpdateTime(adminCode)) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config"));
				}
				if ((localTestSet.getACDVersion(adminCode) != remoteTestSet.getACDVersion(adminCode))
						|| (localAdminData.getAdjAdminStartDate() != remoteAdminData
								.getAdjAdminStartDate())
						|| (localAdminData.getAdjAdminEndDate() != remoteAdminData
								.getAdjAdminEndDate())) {
					resultList.add(new ProcessAdminData(pkgId, testSetId, adminCode, "ACD"));
				}
				if (remoteTestSet.getESKMVersion(adminCode).size() != 0
						&& !localTestSet.compareESKMVersion(adminCode,
								remoteTestSet.getESKMVersion(adminCode))) {
					List<String> newESKMList = remoteTestSet.getNewESKMVersion(
							adminCode, localTestSet.getESKMVersion(adminCode));
					ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "ScoreConfig Object");
					data.setESKMList(newESKMList);
					resultList.add(data);
				}
			}
		}
		// check for deleted admin
		for (AdminData adminData : localAdminList) {
			// Local admins missing from the remote list become Delete Admin actions at the end of
			// the list.
			if (!remoteAdminMap.containsKey(adminData.getAdminCode())) {
				resultList.add(new ProcessAdminData(pkgId, testSetId, adminData.getAdminCode(),
						"Delete Admin"));
			}
		}
		return resultList;
	}

	/**
	 * Get the synchronization status from the master server(s).
	 * <p>
	 * In the BACKUP-MASTER mode, the first remote cache URL is asked.
	 * <p>
	 * In the SLAVE mode, all remote cache URLs are asked. In any other mode an
	 * empty map is returned.
	 * 
	 * @return A Map where the key is the master URL and value is the status
	 */
	public Map<URLData, Boolean> getMasterStatus() {
		String serverURL = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
		Log.info("getMasterStatus(): server Id = {}, URL = {}",
				ServerProperties.getServerId(), serverURL);
		// Every mode except BACKUP-MASTER attaches the load-on-demand last access times.
		AllowSynchronize synchRequest = new AllowSynchronize(serverURL);
		if (!ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
			// send the loaded package last access times for verification
			synchRequest.setLastAccessMap(getLoadedPackageLastAccess());
		}
		// A BACKUP-MASTER asks only the first configured remote entry and builds a one-entry map.
		// A null reply is stored as null, which callers read as down.
		if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
			List<String> remoteURLs = ServerProperties.getRemoteCacheURL();
			synchRequest.setURLList(remoteURLs);
			URLData url = new URLData(remoteURLs.get(0));
			synchRequest.setRemoteURL(url);
			Boolean isAllow = (Boolean) ServerUtility.sendRequestCFSession(synchRequest);
			Map<URLData, Boolean> statusMap = new HashMap<URLData, Boolean>();
			statusMap.put(new URLData(remoteURLs.get(0)), isAllow);
			return statusMap;
		} else if (ServerProperties.getCacheOption().equals("SLAVE")) {
			List<String> urlList = ServerProperties.getRemoteCacheURL();
			Log.info("getMasterStatus(): remote URLs = {}", urlList);
			synchRequest.setURLList(urlList);
			return (Map<URLData, Boolean>) ServerUtility.sendRequestCFSession(synchRequest);
		} else {
			// Other modes get an empty map, which callers read as no master up.
			return new HashMap<URLData, Boolean>();
		}
	}
	
	/**
	 * Get admin code from exception message
	 * @param errorMessage
	 * @return the admin code, or null if none is found
	 */
	private String getAdminCode(String errorMessage) {
		String adminCode = null;
		// Captures the non-space run after "adminCode = ". For example, "failed, adminCode = A123,
		// retry" gives "A123," with the comma, since \S+ stops only at whitespace. No match
		// returns null.
		Matcher mtch = ptn.matcher(errorMessage);
		if(mtch.find()) {
			adminCode = mtch.group(1);
		}
		return adminCode;
	}
	
	/**
	 * This method will send package data quality error alert to IBIS for each
	 * package which the DQ error occurred.
	 * 
	 * @param pkgList
	 * @param loadableList
	 */
	public void sendDQErrorsToIBIS(List<PackageAdminData> pkgList, boolean loadableList) {
		String ibisMsg = "";
		List<String> adminList = new ArrayList<String>();
		boolean errorCheck = false;

		// With loadableList false, packages flagged as error are reported. With true the test is
		// inverted, so packages not flagged as error are reported, but only when their messages
		// name an admin code.
		for (PackageAdminData data : pkgList) {
			errorCheck = data.isError();
			
			if(loadableList) {
				errorCheck = !errorCheck;
			}
			
			if (errorCheck) {
				String msg = "";
				String adminCode = null;

				// Messages are joined as [m1][m2], and admin codes found in them are collected
				// without duplicates.
				for (String s : data.getMessageList()) {
					msg += "[" + s + "]";

					// Fetching admin code in alert message
					if (s.contains("adminCode =")) {
						adminCode = getAdminCode(s);
						if (adminCode != null) {
							if (!adminList.contains(adminCode)) {
								adminList.add(adminCode);
							}
						}
					}
				}
				
				// On the loadable list, a package with no admin code in its messages is skipped,
				// and later packages in the list are still checked.
				if(loadableList && adminList.size() == 0) {
					// adminList is empty when this skip happens, so nothing carries over to the
					// next package.
					continue;
				}

				ibisMsg += "  " + data.getPkgId() + ","
						+ data.getPkgStructure() + "," + data.getDeliveryMethod()
						+ "," + data.getScoreModule() + ","
						+ data.getTargetSystem();

				if (msg.length() > 0) {
					ibisMsg += " - " + msg;
				}

				Log.error("Continuous Package - DataQuality Error - {}",
						ibisMsg);

				// The collected codes go as the second error detail, which getAdminListFromError
				// uses when the package has no active admins.
				sendIBISAlertForContinuousPkg(data, "Error Package", null, adminList);
				
				// Cleared after each report so the codes are not sent again for the next package.
				adminList.clear();
				ibisMsg = "";
			}
		}
	}

	/**
	 * Synchronize the cache manager with the database
	 */
	public void doPackagePolling() {
		Boolean isAllowed = null;
		try {
			// Synchronization is switched off for the length of the poll and the previous setting
			// is restored at the end. isAllowed is set to null after a normal restore, so the
			// finally block restores the flag only after an exception.
			isAllowed = cacheInfo.isAllowSynchronize();
			setAllowSynchronize(false, "Package polling");
			Log.info("PACKAGE CACHE: Getting package list from database/properties");
			List<PackageAdminData> errorPkgList = new ArrayList<PackageAdminData>();
			// Packages failing data checks land in errorPkgList and are reported as errors. The
			// loadable list is reported too, but only for packages whose messages name an admin
			// code.
			List<PackageAdminData> pkgList = ServerProperties.getPreloadPackage(
					ServerProperties.getInstanceId(), 
					1, 
					true, false, errorPkgList);
			Log.info("PACKAGE CACHE: Updating admin ......");
			// send error package to IBIS SQS
			sendDQErrorsToIBIS(errorPkgList, false);
			// send loadable package to IBIS SQS
			sendDQErrorsToIBIS(pkgList, true);
			for (PackageAdminData padDB : pkgList) {
				PackageAdminData padLoaded = getLoadedPackage(padDB.getPkgId());
				if (padLoaded != null) {
					// update loaded package with the changes in the admin data
					boolean isPkgAdminNeedToUpdate;
					try {
						// For a cached package, CacheLoader.updateAdmin merges admin changes from
						// the database copy. A runtime failure sends an Error Admin alert and ends
						// the whole poll.
						isPkgAdminNeedToUpdate = CacheLoader.getInstance().updateAdmin(padDB, padLoaded, this);
					} catch(RuntimeException re) {
						Log.info("PACKAGE CACHE: Updating admin ERROR ......", re);
						sendIBISAlertForContinuousPkg(padLoaded, "Error Admin");
						throw re;
					}
					// When updateAdmin reports a change, a new package admin file is written and
					// its name stored, so later file scans and the expired flag file use the new
					// name.
					if (isPkgAdminNeedToUpdate) {
						// admin list changed
						// package data are modified
						// serialize the changes
						File newFile = CacheLoader.getInstance().buildPackageAdminFile(padLoaded);
						padLoaded.setPackageAdminFileName(newFile.getName());
					}
					
					// send alert regardless of admin changes
					sendIBISAlertForContinuousPkg(padLoaded, "Loaded Admin");
				}
			}
            // load the new packages
			List<PackageAdminData> pkgToLoad = getPackageListToLoad(pkgList);
			// New packages load one at a time; any Throwable is alerted for that package and the
			// rest still load.
			for (PackageAdminData pkgData : pkgToLoad) {
				try {
					CacheLoader.getInstance().loadPackage(pkgData, false);
					Log.info("PACKAGE CACHE: Package {} is loaded",
							pkgData.getPkgId());
					
					sendIBISAlertForContinuousPkg(pkgData, "Loaded Package");
				} catch (Throwable e) {
					Log.error("PACKAGE CACHE: Error to load the package {}",
							pkgData.getPkgId(), e);
					sendIBISAlertForContinuousPkg(pkgData, "Error Package", e);
				}
			}
			Log.info("PACKAGE CACHE: unloading packages ......");
			// get expired packages
			List<String> pkgToUnload = getPackageListExpired(pkgList);
			for (String pkgId : pkgToUnload) {
				// The admin data is read before unloadPackage removes the entry, because the flag
				// file below needs its location, file name and expiration date.
				PackageAdminData pkgAdminData = getLoadedPackage(pkgId);
				unloadPackage(pkgId);
				Log.info("PACKAGE CACHE: Package {} is unloaded", pkgId);
				// write an expired message to the package directory
				File parent = pkgAdminData.getFileLocation().getParentFile();
				// The flag file goes into a pkgexp directory beside the package location's parent
				// and is named after the package admin file.
				File location = new File(parent, "pkgexp");
				File padFile = new File(location, pkgAdminData.getPackageAdminFileName());
				String text = "Package is expired on " + pkgAdminData.getExpirationDateString();
				ServerUtility.getPackageFileAccess().writeStringToFile(padFile, text);
				Log.info("PACKAGE CACHE: Package expired flag file is write to [{}]", padFile.getPath());
				// The package is also purged from the elastic cache when that manager was created.
				if (elastiCacheCFileManager != null) {
					elastiCacheCFileManager.purgePackage(pkgId);
					Log.info("PACKAGE CACHE: Package {} is purged from Elastic Cache", pkgId);
				}
			}
			Log.info("PACKAGE CACHE: doPackagePolling() completed");
			Log.info("PACKAGE polling: total loaded packages = {}",
					getPackageCache().size());
			// Restores the flag saved before polling rather than forcing it to true.
			setAllowSynchronize(isAllowed, "Package polling");
			isAllowed = null;
			// The load timestamp is updated only after a poll that ran without exception.
			cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
		} catch (Exception e) {
			Log.error("PACKAGE CACHE: doPackagePolling()", e);
		} finally {
			if (isAllowed != null) { // reset the loading indicator in case of exception
				setAllowSynchronize(isAllowed, "Reset \"Allow Synchronize\" due to exceptions");
			}
		}
	}

	/**
	 * Return a list of packages from database which are not in the cache, and
	 * are applicable to the current server's instance ID.
	 * 
	 * @return the packages to load, sorted by package ID
	 */
	public List<PackageAdminData> getPackageListToLoad() {
		// Reads the preload list itself and applies the same filter as the overload.
		List<PackageAdminData> pkgList = ServerProperties
				.getPreloadPackage(ServerProperties.getInstanceId(), 1, true, true);
		return getPackageListToLoad(pkgList);
	}
	
	/**
	 * Return the packages of the given list which are not in the cache, and
	 * are applicable to the current server's instance ID.
	 * 
	 * @param pkgList
	 * @return the packages to load, sorted by package ID
	 */
	public List<PackageAdminData> getPackageListToLoad(List<PackageAdminData> pkgList) {
		// Collects the ids of everything cached, admin-only entries included, so a package already
		// present is never loaded twice.
		Set<String> set = new HashSet<String>();
		for (HashMap<String, Object> data : getPackageCache().values()) {
			PackageAdminData adminData = (PackageAdminData) data.get("PACKAGE_INFO");
			set.add(adminData.getPkgId());
		}
		ArrayList<PackageAdminData> loadList = new ArrayList<PackageAdminData>();
		String instanceId = ServerProperties.getInstanceId();
		for (PackageAdminData adminData : pkgList) {
			if (!set.contains(adminData.getPkgId())) {
				// A server with instance id ALL takes every package. Otherwise a package qualifies
				// when it has no instance id, ALL in any case, or this server's id ignoring case;
				// for example, server S1 takes packages marked null, all or s1, but not S2.
				if (instanceId.equals("ALL")) {
					loadList.add(adminData);
				} else {
					if(adminData.getInstanceId() == null
						|| adminData.getInstanceId().equalsIgnoreCase("ALL")
						|| adminData.getInstanceId().equalsIgnoreCase(instanceId)) {
						loadList.add(adminData);
					}
				}
			}
		}
		// sort the list based on package ID
		if (loadList.size() > 0) {
			// Sorted by package id, so loading runs in id order.
			Collections.sort(loadList, new Comparator<PackageAdminData>() {
				@Override
				public int compare(PackageAdminData o1, PackageAdminData o2) {
					return o1.getPkgId().compareTo(o2.getPkgId());
				}
			});
		}
		return loadList;
	}
    
    // return package id list which does not match with loaded packages
    private List<String> getPackageListExpired(List<PackageAdminData> pkgList)
    {
        // An empty polled list expires nothing, so an empty read never unloads every package.
        if (pkgList.size() == 0)
            return new ArrayList<String>();
        
        // build map from administration database
        HashMap<String, PackageAdminData> map = new HashMap<String, PackageAdminData>();
        for (PackageAdminData data : pkgList)
            map.put(data.getPkgId(), data);
        
        // build a map of loaded packages
        HashMap<String, String> loadedPackage = new HashMap<String, String>();
        for (HashMap<String, Object> data : getPackageCache().values())
        {
            PackageAdminData pkgAdminData = (PackageAdminData)data.get("PACKAGE_INFO");
            // Maps each cached package id to the instance id recorded on its admin data.
            loadedPackage.put(pkgAdminData.getPkgId(), pkgAdminData.getInstanceId());
        }
        
        // find update status of loaded packages by comparing the instance id
        ArrayList<String> expiredList = new ArrayList<String>();
        for (String pkgId : loadedPackage.keySet())
        {
            PackageAdminData data = map.get(pkgId);
            // A cached package expires when it is missing from the polled list, or when its
            // instance id differs ignoring case, where null matches only null. For example, cached
            // S1 with polled s1 stays, while cached null with polled S1 expires.
            if (data == null || (data.getInstanceId() == null ? loadedPackage.get(pkgId) != null
                    : ! data.getInstanceId().equalsIgnoreCase(loadedPackage.get(pkgId))))
                expiredList.add(pkgId);
        }
        return expiredList;
    }
    
    /**
     * Starts the synchronization thread for SLAVE and BACKUP-MASTER servers. The thread ends on
     * interrupt, or when the mode or interval stops qualifying.
     */
    public void startPackageCacheSynchronization()
    {
        Thread cacheSynch = new Thread()
        {
            public void run()
            {
                // Registers itself for startup tracking and unregisters when the loop ends.
                SystemStartupInitializer.registerThread("PACKAGE_CACHE", Thread.currentThread());
                
                // The cache option and interval are read again each cycle, so changing either ends
                // the loop after the current sleep; an interval of 0 or less ends it.
                while((ServerProperties.getCacheOption().equals("SLAVE") || ServerProperties.getCacheOption().equals("BACKUP-MASTER")) &&
                        ServerProperties.getCacheSynchronizationInterval() > 0)
                {
                    // block master to synch package cache
                    if (ServerProperties.getCacheOption().equals("BACKUP-MASTER"))
                        setAllowSynchronize(false, "Cache Synchronization");
                    
                    // A failed cycle is logged and the loop goes on. A BACKUP-MASTER allows
                    // synchronization again after each cycle either way.
                    try
                    {
                        // get synchronization disabled flag
                        String syncDisabled = ServerUtility.getSyncDisable();
                        // Trimmed and upper-cased, so the later id comparisons use the upper-case
                        // form.
                        if (syncDisabled != null)
                            syncDisabled = syncDisabled.trim().toUpperCase();
                        
                        // Cloud servers read files when file synchronization is set to File, and
                        // use cloud services otherwise. A non-cloud SLAVE set to File reads files,
                        // and every other case pulls from masters.
                        if (ServerProperties.isServerCloudMode())
                        {
                            Log.info("PACKAGE CACHE SYNCH: Package synchronization is started in cloud. server type = {}, synchronization = {}, destination = {}", 
                                    ServerProperties.getCacheOption(), ServerProperties.getPackageFileSynchronization(), ServerProperties.getPackageFileDestination());
                            
                            if(ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File")) {
                                // synchronize package with file
                                synchronizePackagesWithFile(syncDisabled);
                                
                                // A syncDisabled of "*" also skips program specific data and the
                                // test code map.
                                if (syncDisabled == null || ! syncDisabled.equals("*"))
                                {
                                    synchProgramSpecificData();
                                    synchTestCodeMap();
                                }                               
                            }
                            else {
                                // synchronize package with cloud
                                synchronizePackagesWithCloud();
                                //synchronization program specific data and testcode map with cloud
                                synchProgramSpecificDataWithCloud();
                                TestCodeMapCache.getInstance().loadTestCodeMap();
                            }
                            Log.info("PACKAGE CACHE SYNCH: Package synchronization completed in cloud");
                        }
                        else
                        {
                            if(ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File") && ServerProperties.getCacheOption().equals("SLAVE")) {
                                Log.info("PACKAGE CACHE SYNCH: Package synchronization is started in NDC. server type = {}, synchronization = {}, destination = {}", 
                                        ServerProperties.getCacheOption(), ServerProperties.getPackageFileSynchronization(), ServerProperties.getPackageFileDestination());
                                // Synchronize package with file
                                synchronizePackagesWithFile(syncDisabled);
                              
                                if (syncDisabled == null || ! syncDisabled.equals("*"))
                                {
                                    synchProgramSpecificData();
                                    synchTestCodeMap();
                                }
                                Log.info("PACKAGE CACHE SYNCH: Package synchronization completed");
                            }
                            else {
                                Log.info("PACKAGE CACHE: Package synchronization is started in NDC. server type = {}, synchronization = {}", 
                                         ServerProperties.getCacheOption(), ServerProperties.getPackageFileSynchronization());
                          
                                // synchronize packages
                                Map<URLData, Boolean> loadStatusMap = synchronizePackages();
                          
                                // synchronize program specific data
                                synchProgramSpecificData(loadStatusMap);

                                synchTestCodeMap(loadStatusMap);
                          
                                // build success and failure server list
                                String successServers = "";
                                String failedServers = "";
                                // Servers whose status is true are listed as succeeded; those
                                // whose status is false are listed as failed.
                                for (URLData urlData : loadStatusMap.keySet())
                                    if (loadStatusMap.get(urlData).booleanValue())
                                        successServers += urlData.getURL() + "; ";
                                    else
                                        failedServers += urlData.getURL() + "; ";
                                // Drops the trailing "; " separator.
                                if (successServers.length() > 2)
                                    successServers = successServers.substring(0, successServers.length() - 2);
                                if (failedServers.length() > 2)
                                    failedServers = failedServers.substring(0, failedServers.length() - 2);
                          
                                Log.info("PACKAGE CACHE: Package synchronization completed in NDC; status - success = {}; failed = {}", successServers, failedServers);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        Log.error("PACKAGE CACHE: Package synchronization is failed", e);
                    }
                    
                    // allow to block master to synch package cache
                    if (ServerProperties.getCacheOption().equals("BACKUP-MASTER"))
                        setAllowSynchronize(true, "Cache Synchronization");
                    
                    // sleep for next synch cycle
                    try
                    {
                        // Sleeps the configured interval in milliseconds; an interrupt ends the
                        // thread.
                        sleep(ServerProperties.getCacheSynchronizationInterval());
                    }
                    catch (InterruptedException e)
                    {
                        Log.error("PACKAGE CACHE: Package synchronization is interrupted");
                        break;
                    }
                }
                
                SystemStartupInitializer.removeThread("PACKAGE_CACHE");
            }
        };
        cacheSynch.start();
    }
    
    public Thread startPackagePolling()
    {
        // Each call replaces cachePollingThread. The loop runs while the server is MASTER and the
        // polling interval is positive.
        cachePollingThread = new Thread()
        {
            public void run()
            {
                SystemStartupInitializer.registerThread("PACKAGE_POLLING", Thread.currentThread());
                
                while(ServerProperties.getCacheOption().equals("MASTER") && ServerProperties.getPackagePollingInterval() > 0)
                {
                    // While suspended, the thread only logs and sleeps.
                    if(isPollingThreadSuspend) 
                    {
                        Log.info("PACKAGE CACHE: Package polling is suspended");
                    }
                    else
                    {
                        // Each cycle runs in this order: poll the database, drop status data of
                        // unloaded packages, reload the test code map, then check program specific
                        // data, so the last check sees packages loaded in this cycle.
                        Log.info("PACKAGE CACHE: Package polling is started");
                        
                        // poll for package updates and take action if there are updated packages
                        doPackagePolling();
                        
                        // remove status data of unloaded packages
                        cacheInfo.removeUnloadedPackageStatusData();
                        
                        // check for test code map update
                        checkTestCodeMap("PACKAGE CACHE: checking");
                        
                        // check for update of program specific data
                        checkProgramSpecificData("PACKAGE CACHE: checking");
                        
                        Log.info("PACKAGE CACHE: Package polling is completed");
                    }
                    
                    // sleep for next polling cycle
                    try
                    {
                        // Sleeps the polling interval in milliseconds; an interrupt stops polling.
                        sleep(ServerProperties.getPackagePollingInterval());
                    }
                    catch (InterruptedException e)
                    {
                        Log.info("PACKAGE CACHE: Package polling is interrupted");
                        break;
                    }    
                }
                
                Log.info("PACKAGE CACHE: Package polling is stopped");
                SystemStartupInitializer.removeThread("PACKAGE_POLLING");
            }
        };
        cachePollingThread.start();
        return cachePollingThread;
    }
    
    public void checkTestCodeMap(String log)
    {
        try
        {
            // Failures are logged and swallowed, so the polling cycle goes on.
            CacheManager.Log.info("{}", log + " Test Code Map ......");
            TestCodeMapCache.getInstance().loadTestCodeMap();
        }
        catch (Exception e)
        {
            CacheManager.Log.error("{}", log + " Test Code Map error", e);
        }
    }
    
    /**
     * Get list of program code from loaded packages
     * 
     * @return list of program code
     */
    public List<String> getProgramCodeList()
    {
        // Program codes of all cached packages, without duplicates.
        Set<String> set = new HashSet<String>();
        for (PackageAdminData data : getLoadedPackages())
            set.add(data.getProgramSystemCode());
        return new ArrayList<String>(set);
    }

    /**
     * Check and reload program specific data
     * 
     * @param log - logging prefix indicating the caller
     */
    public void checkProgramSpecificData(String log)
    {
        // list of updated program code for which the program file needs to be rebuilt
        Set<String> updateProgramSet = new HashSet<String>();

        // Four passes follow: AIDI, form/AU blocking, program screens and client external data.
        // Each pass creates the program directory when the destination is File and fills
        // programMap lazily; programs changed in any pass get one new program file at the end.
        CacheManager.Log.info("{}", log + " AIDI ......");
        // check AIDI data
        for (String programCode : getAIDIProgramCodeList())
        {
            File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
            // Creates the program's directory only when files are the destination; a failure is
            // only logged.
            if(ServerProperties.getPackageFileDestination().equalsIgnoreCase("File") && ! dir.exists())
            {
                if (dir.mkdirs())
                    CacheManager.Log.info("{}", log + " the directory [" + dir.getPath() + "] is created");
                else
                    CacheManager.Log.info("{}", log + " unable to create the directory [" + dir.getPath() + "]");
            }
            ProgramData programData = getProgramData(programCode);
            try
            {
                // A missing entry comes from the latest program file, or starts empty when none
                // exists. A read failure skips the program for this pass.
                if (programData == null)
                {
                    programData = readProgramFile(programCode);
                    if (programData == null)
                        programData = new ProgramData(programCode);
                    programMap.put(programCode, programData);
                }

                boolean isUpdated = AIDICache.getInstance().checkForReload(programData);
                if (isUpdated) updateProgramSet.add(programCode);
            }
            catch (Exception e)
            {
                CacheManager.Log.error("{}", log + programCode + " AIDI error", e);
            }
        }

        CacheManager.Log.info("{}", log + " ECT/AU form blocking ......");
        Map<String, ArrayList<PackageAdminData>> map = getLoadedProgramAdminData();
        // Only programs in the configured form/AU block set are checked. The form check uses the
        // Legacy cache and the AU check uses the MST one.
        Set<String> formBlockSet = ServerProperties.getFormAUBlockProgramCode();
        for (String programCode : map.keySet())
        {
            // create directory for program specific data
            File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
            if(ServerProperties.getPackageFileDestination().equalsIgnoreCase("File") && ! dir.exists())
            {
                if (dir.mkdirs())
                    CacheManager.Log.info("{}", log + " the directory [" + dir.getPath() + "] is created");
                else
                    CacheManager.Log.info("{}", log + " unable to create the directory [" + dir.getPath() + "]");
            }

            try
            {
                ProgramData programData = getProgramData(programCode);
                if (programData == null)
                {
                    programData = readProgramFile(programCode);
                    if (programData == null)
                        programData = new ProgramData(programCode);
                    programMap.put(programCode, programData);
                }

                // check ECT/AU form blocking data
                if (formBlockSet.contains(programCode))
                {
                    // check form exclusion
                    boolean isUpdated = FormExclusionCache.getInstance().loadExcludedData("Legacy", programData);

                    // check AU exclusion
                    isUpdated = AUExclusionCache.getInstance().loadExcludedData("MST", programData) || isUpdated;
                    // isUpdated is combined after the AU call, so that call always runs even when
                    // the form check already found an update.
                    if (isUpdated) updateProgramSet.add(programCode);
                }
            }
            catch (Exception e)
            {
                CacheManager.Log.error("{}", log + programCode + " ECT/AU form blocking error", e);
            }
        }

        CacheManager.Log.info("{}", log + " Program specific screen ......");
        // check program specific screen data
        for (String programCode : map.keySet())
        {
            // Programs without a screen file name are skipped.
            if (ProgramSpecificScreenCache.getInstance().getScreenFilename(programCode) == null)
            {
                CacheManager.Log.info("{} {}", log + " Program specific screen is not applicable for", programCode);
                continue;
            }

            // create directory for program specific data
            File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
            if(ServerProperties.getPackageFileDestination().equalsIgnoreCase("File") && ! dir.exists())
            {
                if (dir.mkdirs())
                    CacheManager.Log.info("{}", log + " the directory [" + dir.getPath() + "] is created");
                else
                    CacheManager.Log.info("{}", log + " unable to create the directory [" + dir.getPath() + "]");
            }

            try
            {
                ProgramData programData = getProgramData(programCode);
                if (programData == null)
                {
                    programData = readProgramFile(programCode);
                    if (programData == null)
                        programData = new ProgramData(programCode);
                    programMap.put(programCode, programData);
                }

                boolean isUpdated = ProgramSpecificScreenCache.getInstance().checkForReload(programData);
                if (isUpdated)
                {
                    updateProgramSet.add(programCode);
                    CacheManager.Log.info("{} {}", log, programCode + " Program specific screen are updated");
                }
                else
                    CacheManager.Log.info("{} {}", log, programCode + " Program specific screen are unchanged");
            }
            catch (Exception e)
            {
                CacheManager.Log.error("{} {}", log, programCode + " Program specific screen error", e);
            }
        }

        CacheManager.Log.info("{}", log + " Client external data ......");
        // check client external data
        for (String programCode : map.keySet())
        {
            // Programs without a client external file are skipped.
            if (! ClientExternalCache.getInstance().isClientExternalFileExist(programCode))
            {
                CacheManager.Log.info("{} {}", log + " Client external data is not applicable for", programCode);
                continue;
            }

            // create directory for program specific data
            File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
            if(ServerProperties.getPackageFileDestination().equalsIgnoreCase("File") && ! dir.exists())
            {
                if (dir.mkdirs())
                    CacheManager.Log.info("{}", log + " the directory [" + dir.getPath() + "] is created");
                else
                    CacheManager.Log.info("{}", log + " unable to create the directory [" + dir.getPath() + "]");
            }

            try
            {
                ProgramData programData = getProgramData(programCode);
                if (programData == null)
                {
                    programData = readProgramFile(programCode);
                    if (programData == null)
                        programData = new ProgramData(programCode);
                    programMap.put(programCode, programData);
                }

                boolean isUpdated = ClientExternalCache.getInstance().checkForReload(programData);
                if (isUpdated)
                {
                    updateProgramSet.add(programCode);
                    CacheManager.Log.info("{} {}", log, programCode + " client external files are updated");
                }
                else
                    CacheManager.Log.info("{} {}", log, programCode + " client external files are unchanged");
            }
            catch (Exception e)
            {
                CacheManager.Log.error("{} {}", log, programCode + " Client external data error", e);
            }
        }

        // rebuild the program file of updated programs
        for (String programCode : updateProgramSet)
        {
            try
            {
                // A program changed in several passes is written once; a write failure is logged
                // per program.
                ProgramData programData = getProgramData(programCode);
                buildProgramFile(programData);
                CacheManager.Log.info("{} {}", log, "ProgramData is updated.\n" + programData.toString());
            }
            catch (Exception e)
            {
                CacheManager.Log.error("{} {}", log, programCode + " unable to build program file", e);
            }
        }
    }
    
    /**
     * Synchronize program specific data for a master-slave server in NDC or a cloud server.
     */
    public void synchProgramSpecificData()
    {
        CacheManager.Log.info("PACKAGE CACHE (PSD): cloud = {}, synchronizing program specific data is starting ......", ServerProperties.isServerCloudMode());

        // make a map of loaded program with file name
        File location = new File(ServerProperties.getPackageFileLocation());
        // Maps each loaded program to the file name of its held program data, or to null when none
        // is held, which forces a read.
        HashMap<String, String> loadedFileMap = new HashMap<String, String>();
        for (String programCode : getProgramCodeList())
        {
            ProgramData data = programMap.get(programCode);
            if (data != null)
                loadedFileMap.put(programCode, data.getFileName());
            else
                loadedFileMap.put(programCode, null);
        }
        CacheManager.Log.info("PACKAGE CACHE (PSD): programs = {}", loadedFileMap);

        List<ProgramData> updatableProgramDataList = new ArrayList<ProgramData>();
        PackageFileAccessIF pkgAccess = ServerUtility.getPackageFileAccess();
        for (String programCode : loadedFileMap.keySet())
        {
            String loadedFile = loadedFileMap.get(programCode);
            // Looks up the newest .prog file name for the program.
            String file = pkgAccess.findFileLatestVersion(location, programCode, ".prog", true);

            CacheManager.Log.info("PACKAGE CACHE (PSD): location = {}, prefix = {}, found file = {}", location.getPath(), programCode, file);
            CacheManager.Log.info("PACKAGE CACHE (PSD): loaded file = {}", loadedFile);
            // A program is re-read when nothing is held, no file is found, or the names differ.
            // When no file is found at all, the program is only logged.
            if (loadedFile == null || file == null || ! loadedFile.equals(file))
            {
                if (file != null)
                {
                    String loc = location.getPath() + "/" + programCode;
                    File dataFile = new File(loc, file);
                    try
                    {
                        ProgramData data = (ProgramData) pkgAccess.readObjectFromFile(dataFile, null);
                        // The new program data is used only if each file it names exists in the
                        // program directory; one missing file skips the program this cycle.
                        if (data.getAIDIFileName() != null && ! pkgAccess.exists(new File(loc, data.getAIDIFileName())))
                        {
                            CacheManager.Log.info("PACKAGE CACHE (PSD): required file does not exist - [{}]", data.getAIDIFileName());
                            continue;
                        }
                        if (data.getFormBlockFileName() != null && ! pkgAccess.exists(new File(loc, data.getFormBlockFileName())))
                        {
                            CacheManager.Log.info("PACKAGE CACHE (PSD): required file does not exist - [{}]", data.getFormBlockFileName());
                            continue;
                        }
                        if (data.getAuBlockFileName() != null && ! pkgAccess.exists(new File(loc, data.getAuBlockFileName())))
                        {
                            CacheManager.Log.info("PACKAGE CACHE (PSD): required file does not exist - [{}]", data.getAuBlockFileName());
                            continue;
                        }
                        if (data.getPolicyScreenFileName() != null && ! pkgAccess.exists(new File(loc, data.getPolicyScreenFileName())))
                        {
                            CacheManager.Log.info("PACKAGE CACHE (PSD): required file does not exist - [{}]", data.getPolicyScreenFileName());
                            continue;
                        }
                        if (data.getClientExtDataFileName() != null && ! pkgAccess.exists(new File(loc, data.getClientExtDataFileName())))
                        {
                            CacheManager.Log.info("PACKAGE CACHE (PSD): required file does not exist - [{}]", data.getClientExtDataFileName());
                            continue;
                        }

                        updatableProgramDataList.add(data);
                    }
                    catch (Exception e)
                    {
                        CacheManager.Log.error("PACKAGE CACHE (PSD): Unable to read program file [{}]", file, e);
                    }
                }
                else
                    CacheManager.Log.info("PACKAGE CACHE (PSD): no program specific data for [{}]", programCode);
            }
            else
                CacheManager.Log.info("PACKAGE CACHE (PSD): latest file is already loaded [{}]", file);
        }

        // Each kind of data is synchronized only when its file name changed. A failure skips the
        // remaining steps for that program and leaves programMap unchanged, so the next run sees
        // the old name and tries again.
        for (ProgramData data : updatableProgramDataList)
        {
            ProgramData loadedProgramData = programMap.get(data.getProgramCode());

            CacheManager.Log.info("PACKAGE CACHE (PSD): updatable {}", data);
            CacheManager.Log.info("PACKAGE CACHE (PSD): loaded {}", loadedProgramData == null ? "ProgramData = null" : loadedProgramData);

            // synchronize AIDI data
            if (data.getAIDIFileName() != null &&
                    (loadedProgramData == null || loadedProgramData.getAIDIFileName() == null || ! loadedProgramData.getAIDIFileName().equals(data.getAIDIFileName())))
            {
                try
                {
                    AIDICache.getInstance().synchronizeAIDIFile(data.getProgramCode(), data.getAIDIFileName());
                }
                catch (Exception e)
                {
                    CacheManager.Log.error("PACKAGE CACHE (PSD): Unable to synchronize the AIDI data [{}]", data.getProgramCode(), e);
                    continue;
                }
            }
            else if (data.getAIDIFileName() != null)
                CacheManager.Log.info("PACKAGE CACHE (PSD): the AIDI data [{}] is up-to-date", data.getProgramCode());
            else
                CacheManager.Log.info("PACKAGE CACHE (PSD): the AIDI data [{}] is not applicable", data.getProgramCode());

            // synchronize ECT/AU form blocking data
            if (loadedProgramData == null || loadedProgramData.getFormBlockFileName() == null || ! loadedProgramData.getFormBlockFileName().equals(data.getFormBlockFileName()))
            {
                try
                {
                    FormExclusionCache.getInstance().synchronizeExclusionFile(data.getProgramCode(), data.getFormBlockFileName());
                }
                catch (Exception e)
                {
                    CacheManager.Log.error("PACKAGE CACHE (PSD): Unable to synchronize the form blocking data [{}]", data.getProgramCode(), e);
                    continue;
                }
            }
            else
                CacheManager.Log.info("PACKAGE CACHE (PSD): the form blocking data [{}] is up-to-date", data.getProgramCode());

            // Form and AU blocking are synchronized even when the new name is null, as long as the
            // held name is null or differs.
            if (loadedProgramData == null || loadedProgramData.getAuBlockFileName() == null || ! loadedProgramData.getAuBlockFileName().equals(data.getAuBlockFileName()))
            {
                try
                {
                    AUExclusionCache.getInstance().synchronizeExclusionFile(data.getProgramCode(), data.getAuBlockFileName());
                }
                catch (Exception e)
                {
                    CacheManager.Log.error("PACKAGE CACHE (PSD): Unable to synchronize the AU blocking data [{}]", data.getProgramCode(), e);
                    continue;
                }
            }
            else
                CacheManager.Log.info("PACKAGE CACHE (PSD): the AU blocking data [{}] is up-to-date", data.getProgramCode());

            // synchronize program specific screen data
            if (data.getPolicyScreenFileName() != null &&
                    (loadedProgramData == null || loadedProgramData.getPolicyScreenFileName() == null || ! loadedProgramData.getPolicyScreenFileName().equals(data.getPolicyScreenFileName())))
            {
                try
                {
                    ProgramSpecificScreenCache.getInstance().synchronizeProgramSpecificScreenFile(data.getProgramCode(), data.getPolicyScreenFileName());
                }
                catch (Exception e)
                {
                    CacheManager.Log.error("PACKAGE CACHE (PSD): Unable to synchronize the program policy screen data [{}]", data.getProgramCode(), e);
                    continue;
                }
            }
            else if (data.getPolicyScreenFileName() != null)
                CacheManager.Log.info("PACKAGE CACHE (PSD): the program policy screen data [{}] is up-to-date", data.getProgramCode());
            else
                CacheManager.Log.info("PACKAGE CACHE (PSD): the program policy screen data [{}] is not applicable", data.getProgramCode());

            // synchronize client external data
            if (data.getClientExtDataFileName() != null &&
                    (loadedProgramData == null || loadedProgramData.getClientExtDataFileName() == null || ! loadedProgramData.getClientExtDataFileName().equals(data.getClientExtDataFileName())))
            {
                try
                {
                    ClientExternalCache.getInstance().synchronizeClientExternalFile(data.getProgramCode(), data.getClientExtDataFileName());
                }
                catch (Exception e)
                {
                    CacheManager.Log.error("PACKAGE CACHE (PSD): Unable to synchronize the client external data [{}]", data.getProgramCode(), e);
                    continue;
                }
            }
            else if (data.getClientExtDataFileName() != null)
                CacheManager.Log.info("PACKAGE CACHE (PSD): the client external data [{}] is up-to-date", data.getProgramCode());
            else
                CacheManager.Log.info("PACKAGE CACHE (PSD): the client external data [{}] is not applicable", data.getProgramCode());

            // Stored only after every step has succeeded.
            programMap.put(data.getProgramCode(), data);
        }

        CacheManager.Log.info("PACKAGE CACHE (PSD): cloud = {}, synchronizing program specific data is completed", ServerProperties.isServerCloudMode());
    }
	
	/**
	 * Timeout table for package entries. Only loaded packages can be removed, reads through get
	 * refresh the last-use time while getNoUpdateTimestamp does not, and a timed-out item's admin
	 * data is marked not loaded and stored again.
	 */
	private class PackageTimeoutHashtable<K extends String, V extends HashMap<String,Object>> extends TimeoutHashtable<K, V>
	{
		public PackageTimeoutHashtable(long timeout)
		{
			super(timeout, 300000L);
		}
		
		@Override
		public synchronized V removeImpl(Object key, boolean timeOut)
		{
			// Only loaded packages are removed.
			PackageAdminData adminData = getLoadedPackage((String) key);
			// Admin-only entries give null and stay, so removal through this table never drops a
			// load-on-demand package's admin data.
			if (adminData != null && adminData.isPackageLoaded())
			{
				return super.removeImpl(key, timeOut);
			}
			return null;
		}

		@Override
		protected void notifyItemTimeout(String key, HashMap value)
		{
			// On timeout, the admin data is marked not loaded with no last access and stored under
			// the key again, and pre-built objects are cleared. For Unify targets, the dependency
			// cache is stored again too.
			PackageAdminData adminData = (PackageAdminData)value.get("PACKAGE_INFO");
			adminData.setPackageLoaded(false);
			adminData.resetLastAccessTimestamp();
			putCache(key, "PACKAGE_INFO", adminData);
			
			PreBuiltObjectCache pboCache = (PreBuiltObjectCache)value.get("PRE_BUILT_OBJECT");
			if (pboCache != null) 
			{
				pboCache.clearPrebuiltObject();
			}
			if (adminData.getTargetSystem().equals("Unify"))
			{
				DependencyCache dependencyCache = (DependencyCache)value.get("DEPENDENCY");
				putCache(key, "DEPENDENCY", dependencyCache);
			}
			Log.info("CACHE LOADER: package content is unloaded - {}", adminData.getPackageLoadedStatus());
		}

		public synchronized V getNoUpdateTimestamp(Object key)
		{
			// rawGet reads without touching the last-use table.
			return rawGet((K) key);
		}
		
		@Override
		public synchronized V get(Object key)
		{
			// Refreshes the last-use time before reading, so every get of an existing entry
			// extends its life.
			LastUseTimeStruct lastUse = this.getLastUseTable().get(key);
			if (lastUse != null)
				lastUse.setLastUse(System.currentTimeMillis());
			
			V value = rawGet((K) key);
			if (value != null)			
			{
				PackageAdminData data = (PackageAdminData)value.get("PACKAGE_INFO");
				Log.debug("CACHE LOADER: package is accessed - {}", data.getPackageLoadedStatus());
			}
			return value;
		}
		
		/**
		 * Sorts the last-use records oldest first and removes the oldest entry whose package is
		 * loaded, returning null when none is loaded. For example, last uses of 100 (admin-only)
		 * and 200 (loaded) remove the entry used at 200.
		 */
		public synchronized V removeLeastUsed()
		{
			V removedValue = null;
			if (this.getLastUseTable().size() > 0)
			{
				ArrayList<LastUseTimeStruct> list = new ArrayList<LastUseTimeStruct>(getLastUseTable().values());
				Collections.sort(list, new Comparator<LastUseTimeStruct>() 
				{
					@Override
					public int compare(LastUseTimeStruct o1, LastUseTimeStruct o2)
					{
						return Long.compare(o1.getLastUse(), o2.getLastUse());
					}
				});
				for (LastUseTimeStruct data : list)			//Attempt to find first loaded package
				{
					HashMap<String,Object> value = getNoUpdateTimestamp(data.getKey());
					PackageAdminData adminData = (PackageAdminData)value.get("PACKAGE_INFO");
					if (adminData.isPackageLoaded())
						return removeImpl(data.getKey(), true);
				}
			}
			return removedValue;
		}
	}

	// Synchronizes program specific data with remote cache servers.
	public void synchProgramSpecificData(Map<URLData, Boolean> statusMap)
	{
		// Four passes, each over one package per program (per program and structure for
		// exclusion). Each pass asks the master recorded for that package, skips masters that are
		// not up, and logs failures per program.
		Log.info("PACKAGE CACHE: synchronizing AIDI ......");
		for (PackageAdminData adminData : getLoadedAIDIPrograms())
		{
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				try
				{
					GetAIDIParam request = new GetAIDIParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					AIDIParam param = (AIDIParam) ServerUtility.sendRequestCFSession(request);
					// Data is fetched when nothing is cached, or when the remote load time is not
					// -1 and differs. For example, local 100 and remote 200 trigger a fetch, while
					// remote -1 keeps the local 100.
					if ((AIDICache.getInstance().getAIDIData(adminData.getProgramSystemCode()) == null)
							|| (param.getLoadTime() != -1 && AIDICache.getInstance()
									.getAIDIData(adminData.getProgramSystemCode()).getAIDIParam().getLoadTime() != param
									.getLoadTime()))
					{
						GetAIDIData req = new GetAIDIData(adminData.getProgramSystemCode());
						req.setRemoteURL(adminData.getURL());
						AIDIData data = (AIDIData) ServerUtility.sendRequestCFSession(req);
						AIDICache.getInstance().setAIDIData(data);
						Log.info("PACKAGE CACHE: AIDI [{}] is synchronized with {}", adminData.getProgramSystemCode(),
								adminData.getURL());
					}
				}
				catch (Exception e)
				{
					Log.info("PACKAGE CACHE: Unable to synchronize the AIDI from remote cache server {}",
							adminData.getURL(), e);
				}
			}
		}

		Log.info("PACKAGE CACHE: synchronizing ECT/AU form blocking ......");
		for (PackageAdminData adminData : getLoadedExclusionPrograms())
		{
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				Log.info("PACKAGE CACHE: synchronizing program = {}, package type = {}", adminData.getProgramSystemCode(), adminData.getPkgStructure());
				try
				{
					// Legacy packages go to the form exclusion cache and other structures to the
					// AU cache. Both compare load timestamps and ignore a null remote parameter.
					if (adminData.getPkgStructure().equals("Legacy"))
					{
						GetExclusionParam request = new GetExclusionParam(adminData.getPkgStructure(), adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam) ServerUtility.sendRequestCFSession(request);
						if (param != null)
						{
							ExclusionParam localParam = FormExclusionCache.getInstance().getExclusionParam(adminData.getProgramSystemCode());
							if ((localParam == null) || (localParam.getLoadTimestamp() != param.getLoadTimestamp()))
							{
								GetExclusionProgramData req = new GetExclusionProgramData(adminData.getPkgStructure(), adminData.getProgramSystemCode(), 
										null);
								req.setRemoteURL(adminData.getURL());
								ExclusionProgramData data = (ExclusionProgramData) ServerUtility.sendRequestCFSession(req);
								if (data != null)
								{
									FormExclusionCache.getInstance().setExclusionProgramData(adminData.getProgramSystemCode(), data);
									Log.info("PACKAGE CACHE: form blocking [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
								}
							}
						}
						else
						{
							Log.info("PACKAGE CACHE: form blocking = null");
						}
					}
					else
					{
						GetExclusionParam request = new GetExclusionParam(adminData.getPkgStructure(), adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam) ServerUtility.sendRequestCFSession(request);
						if (param != null)
						{
							ExclusionParam localParam = AUExclusionCache.getInstance().getExclusionParam(adminData.getProgramSystemCode());
							if ((localParam == null) || (localParam.getLoadTimestamp() != param.getLoadTimestamp()))
							{
								GetExclusionProgramData req = new GetExclusionProgramData(adminData.getPkgStructure(), adminData.getProgramSystemCode(), 
										null);
								req.setRemoteURL(adminData.getURL());
								ExclusionProgramData data = (ExclusionProgramData) ServerUtility.sendRequestCFSession(req);
								if (data != null)
								{
									AUExclusionCache.getInstance().setExclusionProgramData(adminData.getProgramSystemCode(), data);
									Log.info("PACKAGE CACHE: AU blocking [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
								}
							}
						}
						else
						{
							Log.info("PACKAGE CACHE: AU blocking = null");
						}
					}
				} 
				catch (Exception e)
				{
					Log.error("PACKAGE CACHE: Unable to synchronize the form blocking/AU from remote cache server {}", adminData.getURL(), e);  
				}
			}
		}

		List<PackageAdminData> processScreenPrograms = getLoadedScreenPrograms();
		Log.info("PACKAGE CACHE: synchronizing program specific screen [{}] ......", processScreenPrograms.size());
		for (PackageAdminData adminData : processScreenPrograms)
		{
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				try
				{
					GetScreenParam request = new GetScreenParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
					ProgramSpecificScreenData screenData = ProgramSpecificScreenCache.getInstance().getScreenData(adminData.getProgramSystemCode());
					Log.info("PACKAGE CACHE: program specific screen [{}], local = {}, remote = {}", 
							adminData.getProgramSystemCode(), 
							(screenData == null) ? "null" : new Timestamp(screenData.getLoadParam().getLoadTime()), new Timestamp(param.getLoadTime()));
					// Same rule as AIDI: fetch when nothing is held, or when the remote load time
					// is not -1 and differs.
					if (screenData == null || (param.getLoadTime() != -1 && screenData.getLoadParam().getLoadTime() != param.getLoadTime()))
					{
						GetScreenData req = new GetScreenData(adminData.getProgramSystemCode());
						req.setRemoteURL(adminData.getURL());
						ProgramSpecificScreenData data = (ProgramSpecificScreenData) ServerUtility.sendRequestCFSession(req);
						ProgramSpecificScreenCache.getInstance().setScreenData(data);
						Log.info("PACKAGE CACHE: program specific screen [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
					}
				}
				catch (Exception e)
				{
					Log.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache server {}", adminData.getURL(), e);  
				}
			}
		}

		List<PackageAdminData> processCXPrograms = getLoadedClientExternalPrograms();
		Log.info("PACKAGE CACHE: synchronizing client external data [{}] ......", processCXPrograms.size());

		for (PackageAdminData adminData : processCXPrograms)
		{
			if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL()).booleanValue())
			{
				try
				{
					GetClientExternalParam request = new GetClientExternalParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
					ClientExternalData cxData = ClientExternalCache.getInstance().getClientExternalData(adminData.getProgramSystemCode());
					Log.info("PACKAGE CACHE: client external data [{}], local = {}, remote = {}",
							adminData.getProgramSystemCode(),
							(cxData == null) ? "null" : new Timestamp(cxData.getLoadParam().getLoadTime()), new Timestamp(param.getLoadTime()));
					// Same fetch rule for client external data.
					if (cxData == null || (param.getLoadTime() != -1 && cxData.getLoadParam().getLoadTime() != param.getLoadTime()))
					{
						GetClientExternalData req = new GetClientExternalData(adminData.getProgramSystemCode());
						req.setRemoteURL(adminData.getURL());
						ClientExternalData data = (ClientExternalData) ServerUtility.sendRequestCFSession(req);
						ClientExternalCache.getInstance().setClientExternalData(data);
						Log.info("PACKAGE CACHE: client external data [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
					}
				}
				catch (Exception e)
				{
					Log.error("PACKAGE CACHE: Unable to synchronize the client external data from remote cache server {}", adminData.getURL(), e); 
				}
			}
		}
	}
	
	public void synchTestCodeMap()
	{
		try
		{
			Log.info("PACKAGE CACHE: cloud = {}, synchronizing Test Code Map is starting ......", 
					ServerProperties.isServerCloudMode());
			
			// Failures are logged and swallowed.
			TestCodeMapCache.getInstance().synchronizeTestCodeMapFile();
			Log.info("PACKAGE CACHE: cloud = {}, synchronizing Test Code Map is completed", 
					ServerProperties.isServerCloudMode());
			
		}
		catch (Exception e)
		{
			Log.error("PACKAGE CACHE: Unable to synchronize test code map", e);
		}		
	}

	public void synchTestCodeMap(Map<URLData, Boolean> statusMap)
	{
		Log.info("PACKAGE CACHE: synchronizing Test Code Map ......");
		String instance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
		// The local checksum goes with the request. Only the first up master is asked, and a null
		// reply leaves the local map as it is.
		long updateTimestamp = TestCodeMapCache.getInstance().getChecksum();
		GetTestCodeMap request = new GetTestCodeMap(instance, updateTimestamp);
		for (URLData url : statusMap.keySet())
		{
			if (statusMap.get(url) != null && statusMap.get(url).booleanValue())
			{
				request.setRemoteURL(url);
				TestCodeMap testCodeMap = (TestCodeMap) ServerUtility.sendRequestCFSession(request);
				if (testCodeMap != null)
				{
					TestCodeMapCache.getInstance().setTestCodeMap(testCodeMap);
				}
				Log.info("PACKAGE CACHE: Test Code Map is synchronized with {}", url);
				break;
			}
		}
	}

	// Tells connected instances to use their master when that master allows synchronizing.
	private void redirectSlaveToMaster()
	{
		// Uses the cluster entries recorded by isAllowSynchronize. For an entry with more than one
		// URL, the first URL counts as that cluster's master and is asked whether it allows
		// synchronization.
		if (connectedInstanceMap.size() == 0)
		{
			Log.info("Connected instances = null");
		}
		else
		{
			List<String> masterURLs = new ArrayList<String>();
			for (String instance : connectedInstanceMap.keySet())
			{
				String masterInstance = connectedInstanceMap.get(instance);
				Log.info("Connected instances: {} --> {}", instance, masterInstance);
				String[] urls = masterInstance.split(",");
				if (urls.length > 1)
				{
					masterURLs.add(urls[0]);
				}
			}
			if (masterURLs.size() > 0)
			{
				Set<String> aliveMasters = new HashSet<String>();
				for (String url : masterURLs)
				{
					AllowSynchronize req = new AllowSynchronize(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
					req.setRemoteURL(new URLData(url));
					Boolean isAllow = (Boolean) ServerUtility.sendRequestCFSession(req);
					Log.info("Master [{}]: Allow Synchronize = {}", url, isAllow);
					if (isAllow != null && isAllow)
					{
						aliveMasters.add(url);
					}
				}
				List<String> removeList = new ArrayList<String>();
				for (String instance : connectedInstanceMap.keySet())
				{
					String masterInstance = connectedInstanceMap.get(instance);
					String[] urls = masterInstance.split(",");
					// Each connected instance whose cluster master answered true is sent
					// RedirectToMaster with its whole cluster entry, using a token built from this
					// server id and now. Instances reached leave the map; failures stay for the
					// next cycle.
					if (aliveMasters.contains(urls[0]))
					{
						try
						{
							String url = "http://" + instance + "/ibt";
							CFClientSession cfSession = CFClientSessionFactory.createSession(url, false);
							String serverid = ServerProperties.getServerId();
							String authToken = ServerUtility.generateCFToken(serverid, System.currentTimeMillis());
							cfSession.setAuthToken(authToken);
							cfSession.sendRequest(new RedirectToMaster(masterInstance));
							removeList.add(instance);
							Log.info("Sending the RedirectToMaster to {}", url);
						}
						catch (Throwable e)
						{
							Log.error("redirectSlaveToMaster(): Unable to connect to {}", instance);
						}
					}
				}
				for (String instance : removeList)
				{
					connectedInstanceMap.remove(instance);
				}
			}
		}
	}

	public Timestamp getLoadTimestamp()
	{
		return cacheInfo.getLoadTimestamp();
	}

	public String getInstanceURL()
	{
		// Returns the instance URL of the first entry in iteration order, or null when the cache
		// is empty.
		if (getPackageCache().values() != null)
		{
			Iterator iterator = getPackageCache().values().iterator();
			if (iterator.hasNext())
			{
				HashMap<String, Object> pkgData = (HashMap) iterator.next();
				return ((PackageAdminData) pkgData.get("PACKAGE_INFO")).getInstanceURL();
			}
		}
		return null;
	}

	public CacheAccessInfo getCacheAccessInfo()
	{
		return cacheInfo;
	}

	public void unloadPackageContent(String pkgId)
	{
		// Removes the entry and stores back only the admin data, marked not loaded with no last
		// access, then clears pre-built objects. Unlike unloadPackageOnDemand, it purges no data
		// manager content, touches no ACD and is not synchronized.
		HashMap<String, Object> map = (HashMap) getPackageCache().get(pkgId);
		getPackageCache().remove(pkgId);
		PackageAdminData pkgAdminData = (PackageAdminData) map.get("PACKAGE_INFO");
		pkgAdminData.setPackageLoaded(false);
		pkgAdminData.resetLastAccessTimestamp();
		putCache(pkgId, "PACKAGE_INFO", pkgAdminData);
		
		PreBuiltObjectCache pboCache = (PreBuiltObjectCache) map.get("PRE_BUILT_OBJECT");
		if (pboCache != null)
		{
			pboCache.clearPrebuiltObject();
		}
		Log.info("CACHE LOADER: package content is unloaded - {}", pkgAdminData.getPackageLoadedStatus());
	}

	public void synchronizePackagesWithCloud()
	{
		Log.debug("synchronizePackagesWithCloud");
		try
		{
			// Lists the cloud packages for this application version and synchronizes each
			// separately. A failure unloads that package through cleanUpPackageCache.
			List<PackageAdminData> adminListCloud = deliveryService.getPackageAdminDataListByVersion(Ibt2ApplicationUtil.getApplicationVersion());

			if (adminListCloud != null && adminListCloud.size() != 0)
			{
				Log.debug("adminListCloud is not null and the list size is {}", adminListCloud.size());
				for (PackageAdminData remotePkgData : adminListCloud)
				{
					Log.debug("Synchronizing Package Data for package id {}", remotePkgData.getPkgId());
					try
					{
						synchronizePackageWithCloud(remotePkgData);
					}
					catch (Exception e)
					{
						Log.error("Unable to synchronize the package id" + remotePkgData.getPkgId(), e);
						Log.info("Calling cleanUpPackageCache for package id = " + remotePkgData.getPkgId(), e);
						cleanUpPackageCache(remotePkgData.getPkgId(), remotePkgData);
					}
				}

				// remove packages that are no longer in the cloud list from the cache.
				Log.debug("Just before deleting the packages from cloud cache for the deleted ones in NDC");
				// Cached packages missing from the cloud list are then removed.
				removeDeletedCloudPackgesFromCache(adminListCloud);
			}
			else
			{
				// An empty or null cloud list empties the cache.
				Log.debug("Package Admin list from cloud database is empty, removing the cached data from cloud server.");
				// No packages found for the current application version:
				// clean up all the loaded packages in the cache.
				cleanUpLoadedPackages();
			}
		}
		catch (Exception e)
		{
			Log.error("PACKAGE CACHE: Unable to synchronize the packages from remote cache server", e);
		}
	}

	public void cleanUpLoadedPackages()
	{
		Log.debug("cleanUpLoadedPackages");
		// Cleans each cached package in turn: the semaphore is recreated, and the entry and its
		// content are purged.
		List<PackageAdminData> pkgDataList = getLoadedPackages();

		if (pkgDataList != null)
		{
			Log.debug("Cache loaded packages are not null, cleaning all the cached packages.");
			for (PackageAdminData pkgData : pkgDataList)
			{
				Log.debug("Cleaning the cached package pkgData.getDataId() = {}", pkgData.getPkgId());
				cleanUpPackageCache(pkgData.getPkgId(), pkgData);
			}
		}
	}

	/**
	 * Compares the remote package with the local package, if changed in the remote
	 * package then update the local package by removing the package from the cache
	 * and downloading the package from the cloud, update the local package by
	 * removing the ACD from the cache and downloading the ACD from the cloud
	 *
	 * @param remotePkgData
	 *            : remote package
	 * @throws Exception
	 */
	private void synchronizePackageWithCloud(PackageAdminData remotePkgData) throws Exception {

		Log.info("synchronizePackageWithCloud: in synchronizePackageWithCloud {}", remotePkgData);
		Log.info("remotePkgData.getDataId() = {} ", remotePkgData.getPkgId());
		PackageAdminData localPkgData = getLoadedPackage(remotePkgData.getPkgId());

		// A new package gets a semaphore, then either a full load or, for load-on-demand, an
		// admin-only entry plus its ACD.
		if (localPkgData == null) {
			Log.info("synchronizePackageWithCloud:localPkgData is null for package id {}", remotePkgData.getPkgId());
			createSemaphore(remotePkgData.getPkgId());
			if (!remotePkgData.isLoadOnDemand()) {

				Log.debug("synchronizePackageWithCloud:remotePkgData is not a load ondemand package",
						remotePkgData.getPkgId());
				loadPackageFromCloud(remotePkgData.getPkgId(), remotePkgData);
			} else {
				Log.info("remotePkgData is a load ondemand package = {}", remotePkgData.getPkgId());
				remotePkgData.setPackageLoaded(false);
				remotePkgData.resetLastAccessTimestamp();
				putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
				loadACDCloud(remotePkgData);
			}

		} else {

			Log.debug("synchronizePackageWithCloud: in synchronizePackageWithCloud " + remotePkgData.getPkgId()
					+ " PAD is already in cache");
			// The comparison reports which parts changed: ACD, content file, P file, or admin
			// only.
			AdmCompareResult compareResult = ibt2PackageServiceUtil.compare(remotePkgData, localPkgData);
			Log.info(remotePkgData.getPkgId() + " in synchronizePackageWithCloud Compare PAD compareResult  "
					+ compareResult);

			if (compareResult.isUpdateACD() || compareResult.isUpdateCfile() || compareResult.isUpdatePfile()) {

				Log.info("synchronizePackageWithCloud:in synchronizePackageWithCloud " + remotePkgData.getPkgId()
						+ "is loaded " + localPkgData.isPackageLoaded());
				// When ACD or the P file changed together with the content, a loaded package is
				// cleaned up first. It is then reloaded in full, or, for load-on-demand, cached as
				// admin data with its ACD.
				if ((compareResult.isUpdateACD() || compareResult.isUpdatePfile()) && compareResult.isUpdateCfile()) {
					Log.info("synchronizePackageWithCloud:in synchronizePackageWithCloud " + remotePkgData.getPkgId()
							+ "is loaded " + localPkgData.isPackageLoaded());
					if (localPkgData.isPackageLoaded()) {
						Log.info("synchronizePackageWithCloud:In synchronizePackageWithCloud "
								+ remotePkgData.getPkgId() + "is alredy loaded ,Cleaning up");
						cleanUpPackageCache(localPkgData.getPkgId(), localPkgData);
						createSemaphore(remotePkgData.getPkgId());
						Log.info("synchronizePackageWithCloud:In synchronizePackageWithCloud "
								+ remotePkgData.getPkgId() + "loading from cloud");
					}
					if (!remotePkgData.isLoadOnDemand()) {

						Log.debug("synchronizePackageWithCloud:remotePkgData is not a load ondemand package",
								remotePkgData.getPkgId());
						loadPackageFromCloud(remotePkgData.getPkgId(), remotePkgData);
					} else {
						Log.debug("synchronizePackageWithCloud:remotePkgData is  a load ondemand package, so loading PAD object",
								remotePkgData.getPkgId());
						remotePkgData.setPackageLoaded(false);
						remotePkgData.resetLastAccessTimestamp();
						putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
						loadACDCloud(remotePkgData);
					}

				} else if (compareResult.isUpdateACD() || compareResult.isUpdatePfile()) {
					// When only ACD or the P file changed, the entry is dropped without purging
					// data manager content, and the package is loaded again in full.
					unloadPackageCache(localPkgData.getPkgId());
					Log.debug("synchronizePackageWithCloud:remotePkgData is not a loadondemand package",
							remotePkgData.getPkgId());
					createSemaphore(remotePkgData.getPkgId());
					loadPackageFromCloud(remotePkgData.getPkgId(), remotePkgData);
				} else if (compareResult.isUpdateCfile()) {
					// When only the content changed, the entry and content are purged and the
					// package becomes admin-only with its ACD.
					unloadPackage(localPkgData.getPkgId());
					createSemaphore(remotePkgData.getPkgId());
					Log.debug("synchronizePackageWithCloud:remotePkgData is  a load ondemand package, so loading PAD object",
							remotePkgData.getPkgId());
					remotePkgData.setPackageLoaded(false);
					remotePkgData.resetLastAccessTimestamp();
					putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
					loadACDCloud(remotePkgData);
				}
			} else if (compareResult.isUpdateAdm()) {
				Log.info("synchronizePackageWithCloud:in synchronizePackageWithCloud " + remotePkgData.getPkgId()
						+ " only load time changed, updating PAD in cache");
				updatePackageAdminData(remotePkgData);
			}
			// The remote admin data is then merged through updatePackageAdminData on every path,
			// and the on-demand check runs on the entry read again.
			updatePackageAdminData(remotePkgData);
			localPkgData = getLoadedPackage(remotePkgData.getPkgId());
			if (localPkgData != null)
				checkLoadOnDemandPackage(localPkgData);

			//Content Cache Loading for OnDemand Package - Not for Elastic Cache.
			//If Elastic Cache is enabled, the content is not loaded into memory here
			Log.info("getDemandLoadHour - Start DemandLoadHour = {}, PkgId = {}, packageLoaded = {} ", remotePkgData.getDemandLoadHour(), remotePkgData.getPkgId(), remotePkgData.isPackageLoaded());
			// With demandLoadHour 0 and no content in the data manager, the content file is read
			// from storage into the data manager, unless the package uses the elastic cache.
			if(localPkgData.getDemandLoadHour() == 0 && !CacheDataManager.getInstance().isContentLoaded(remotePkgData.getPkgId())) {
				if(!ElastiCacheCFileManagerImpl.isElasticCacheEnabled(remotePkgData.getPkgId())) {
					Log.info("Loading CFile in to memory , since it is OnDemandHours Package and CFile is not loaded in memory - Start PkgId = {}", remotePkgData.getPkgId());
					HashMap<String, Object> content = (HashMap<String, Object>) this.getServerCFileUrlByVersion(remotePkgData);
					CacheDataManager.getInstance().setContentCache(remotePkgData.getPkgId(), content);
					Log.info("Loading CFile in to memory , since it is OnDemandHours Package and CFile is not loaded in memory - End : PkgId = {}", remotePkgData.getPkgId());
				}else {
					Log.info("########## NOT Loading Sync content in to memory for package:{} as elastic cache is enabled", remotePkgData.getPkgId());
				}

			}
		}

	}

	/**
	 * Synchronized the program specific data with the cloud cache server
	 */
	public void synchProgramSpecificDataWithCloud() {

		// Same four passes as the master-based synchProgramSpecificData, but parameters and data
		// come from the cloud service for this application version, with no master status filter.
		Log.info("ProgramSpecificData Cache from Cloud: synchronizing AIDI ......");
		for (PackageAdminData adminData : getLoadedAIDIPrograms()) {
			try {
				AIDIParam param = programSpecificDataCloudService.getAIDIParam(adminData.getProgramSystemCode(),
						Ibt2ApplicationUtil.getApplicationVersion());
				Log.info("****** ProgramSpecificData Cache from Cloud: from cloud AIDI ......" + param + " "
						+ adminData.getProgramSystemCode());
				// Fetch when nothing is held, or when the cloud load time is not -1 and differs.
				if (AIDICache.getInstance().getAIDIData(adminData.getProgramSystemCode()) == null
						|| param.getLoadTime() != -1 && AIDICache.getInstance()
								.getAIDIData(adminData.getProgramSystemCode()).getAIDIParam().getLoadTime() != param
										.getLoadTime()) {
					AIDIData data = programSpecificDataCloudService.readAIDIData(param,
							Ibt2ApplicationUtil.getApplicationVersion());
					AIDICache.getInstance().setAIDIData(data);
					Log.info("ProgramSpecificData Cache from Cloud: AIDI [{}] is synchronized with {}",
							adminData.getProgramSystemCode(), adminData.getURL());
				}
			} catch (Exception e) {
				// Production logs a short message only; elsewhere the exception is logged too.
				if (ServerProperties.isProduction())
					Log.error("ProgramSpecificData Cache from Cloud: Unable to synchronize the AIDI from RDS");
				else
					Log.info("ProgramSpecificData Cache from Cloud: Unable to synchronize the AIDI from RDS", e);
			}
		}

		Log.info("ProgramSpecificData Cache from Cloud: synchronizing ECT/AU form blocking......");
		for (PackageAdminData adminData : getLoadedExclusionPrograms()) {
			try {
				if (adminData.getPkgStructure().equals("Legacy")) {
					ExclusionParam param = programSpecificDataCloudService.getExclusionParam(
							adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
					Log.info("****** ProgramSpecificData Cache from Cloud:  ExclusionParam from cloud" + param);
					if (param != null) {
						ExclusionParam localParam = FormExclusionCache.getInstance()
								.getExclusionParam(adminData.getProgramSystemCode());
						Log.info(
								"****** ProgramSpecificData Cache from Cloud:  ExclusionParam from cache" + localParam);
						// Refetched when nothing is held or the load timestamps differ.
						if (localParam == null || localParam.getLoadTimestamp() != param.getLoadTimestamp()) {
							ExclusionProgramData data = programSpecificDataCloudService.readExclusionProgramData(param,
									Ibt2ApplicationUtil.getApplicationVersion());
							if (data != null) {
								FormExclusionCache.getInstance().setExclusionProgramData(
										adminData.getProgramSystemCode(), data);
								Log.info("ProgramSpecificData Cache from Cloud: form blocking [{}] is synchronized",
										adminData.getProgramSystemCode());
							}
						}
					} else
						Log.info("ProgramSpecificData Cache from Cloud: form blocking = null");
				} else {
					ExclusionParam param = programSpecificDataCloudService.getAUExclusionParam(
							adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
					Log.info("****** ProgramSpecificData Cache from Cloud:  AU ExclusionParam from cloud" + param);
					if (param != null) {
						ExclusionParam localParam = AUExclusionCache.getInstance()
								.getExclusionParam(adminData.getProgramSystemCode());
						Log.info("****** ProgramSpecificData Cache from Cloud: AU ExclusionParam from cache"
								+ localParam);
						if (localParam == null || localParam.getLoadTimestamp() != param.getLoadTimestamp()) {
							ExclusionProgramData data = programSpecificDataCloudService.readAUExclusionProgramData(
									param, Ibt2ApplicationUtil.getApplicationVersion());
							if (data != null) {
								AUExclusionCache.getInstance().setExclusionProgramData(
										adminData.getProgramSystemCode(), data);
								Log.info("ProgramSpecificData Cache from Cloud: form blocking [{}] is synchronized",
										adminData.getProgramSystemCode());
							}
						}
					} else
						Log.info("ProgramSpecificData Cache from Cloud: form blocking = null");
				}
			} catch (Exception e) {
				if (ServerProperties.isProduction())
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the form/AU blocking from RDS");
				else
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the form/AU blocking from remote cache server",
							e);
			}
		}

		Log.info("ProgramSpecificData Cache from Cloud: synchronizing program specific screen ......");
		for (PackageAdminData adminData : getLoadedScreenPrograms()) {
			try {
				LoadParam param = programSpecificDataCloudService.getPSDScreenLoadParam(
						adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
				ProgramSpecificScreenData screenData = ProgramSpecificScreenCache.getInstance()
						.getScreenData(adminData.getProgramSystemCode());
				Log.info(
						"ProgramSpecificData Cache from Cloud: program specific screen [{}], local = {}, remote = {}",
						adminData.getProgramSystemCode(),
						(screenData == null ? "null"
								: new Timestamp(screenData.getLoadParam().getLoadTime())),
						new Timestamp(param.getLoadTime()));
				// Same fetch rule as AIDI.
				if (screenData == null || param.getLoadTime() != -1
						&& screenData.getLoadParam().getLoadTime() != param.getLoadTime()) {
					ProgramSpecificScreenData data = programSpecificDataCloudService.readProgramSpecificScreenData(
							param, Ibt2ApplicationUtil.getApplicationVersion());
					ProgramSpecificScreenCache.getInstance().setScreenData(data);
					Log.info("ProgramSpecificData Cache from Cloud program specific screen [{}] is synchronized",
							adminData.getProgramSystemCode());
				}
			} catch (Exception e) {
				if (ServerProperties.isProduction())
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the program specific screen with RDS");
				else
					Log.error(
							"ProgramSpecificData Cache from Cloud: Unable to synchronize the program specific screen from remote cache server",
							e);
			}
		}

		Log.info("ClientExternalData Cache from Cloud: synchronizing program specific screen ......");
		for (PackageAdminData adminData : getLoadedClientExternalPrograms()) {
			try {
				LoadParam param = programSpecificDataCloudService.getClientExternalDataLoadParam(
						adminData.getProgramSystemCode(), Ibt2ApplicationUtil.getApplicationVersion());
				ClientExternalData clientExternalData = ClientExternalCache.getInstance()
						.getClientExternalData(adminData.getProgramSystemCode());
				Log.info(
						"ClientExternalData Cache from Cloud: client external data = {}, local = {}, remote = {}",
						adminData.getProgramSystemCode(),
						(clientExternalData == null ? "null"
								: new Timestamp(clientExternalData.getLoadParam().getLoadTime())),
						new Timestamp(param.getLoadTime()));
				// Same fetch rule for client external data.
				if (clientExternalData == null || param.getLoadTime() != -1
						&& clientExternalData.getLoadParam().getLoadTime() != param.getLoadTime()) {
					ClientExternalData data = programSpecificDataCloudService.readClientExternalData(param,
							Ibt2ApplicationUtil.getApplicationVersion());
					ClientExternalCache.getInstance().setClientExternalData(data);
					Log.info("ClientExternalData Cache from Cloud client externl data = {} is synchronized",
							adminData.getProgramSystemCode());
				}
			} catch (Exception e) {
				if (ServerProperties.isProduction())
					Log.error(
							"ClientExternalData Cache from Cloud: Unable to synchronize the client externl data with RDS");
				else
					Log.error(
							"ClientExternalData Cache from Cloud: Unable to synchronize the client externl data from remote cache server",
							e);
			}
		}

	}

	/**
	 * Populate the package cache with the package downloaded from cloud
	 *
	 * @param pkgCode
	 * @param packageAdminData
	 * @throws CacheServiceException
	 */
	public void loadPackageFromCloud(final String pkgCode, final PackageAdminData packageAdminData)
			throws CacheServiceException {
		Log.debug("in loadPackageFromCloud pkgCode = {}", pkgCode);
		// The semaphore must already exist, created by createSemaphore.
		Semaphore semaphore = getSemaphore(pkgCode);
		boolean isAcquired = false;
		try {
			// The single permit is waited for at most the configured semaphore timeout in
			// milliseconds, so only one cloud load of a package runs at a time.
			Log.info("Cloud CACHE LOADER: Semaphore available permits = " + semaphore.availablePermits()
					+ ", package = {}", pkgCode);
			// The permit is taken only here; the success path releases it and clears isAcquired,
			// so the finally block releases it only when the load fails after acquiring.
			if (semaphore.tryAcquire(ServerProperties.getSemaphoreTimeout(), TimeUnit.MILLISECONDS)) {
				Log.debug("in semaphore.tryAcquire");
				isAcquired = true;
				HashMap<String, Object> packageList = null;
				packageList = (HashMap<String, Object>) deliveryService.getPackageByVersion(pkgCode, packageAdminData,
						Ibt2ApplicationUtil.getApplicationVersion());

				// The cloud response becomes the whole cache entry, and the cached admin data is
				// then marked loaded.
				getPackageCache().put(packageAdminData.getPkgId(), packageList);

				// below flag is set to indicate package is loaded on the runtime server cache
				PackageAdminData localPkgData = getLoadedPackage(packageAdminData.getPkgId());
				localPkgData.setPackageLoaded(true);

				if (localPkgData.getPkgStructure().equals("MST")) {
					Log.info("Package structure is MST for package code = {} and loading acd data", pkgCode);
					List<AdminControlDef> acdList = null;
					acdList = (List<AdminControlDef>) acdCloudService.readAdminControlDefDataByPackageCodeFileTypeAndVersion(
							pkgCode, ".acd", Ibt2ApplicationUtil.getApplicationVersion());
					// MST packages also need their ACD; an empty or missing list ends the load
					// with PackageNotLoadedException.
					if (acdList == null || acdList.size() == 0) {
						Log.info("Package structure is MST for package code = {} and acdList is empty or null, throwing exception", pkgCode);
						throw new PackageNotLoadedException("ACD for the package [" + pkgCode + "] has NOT been loaded");
					}
					AdminCacheManager.getInstance().loadACD(acdList);
				}

				semaphore.release();
				isAcquired = false;
				Log.info("semaphore released = {}", pkgCode);
			} else {
				// in case semaphore is timeout, the package is reported as not loaded
				Log.info("Cloud CACHE LOADER: Semaphore is timeout, package = {}", pkgCode);
				throw new PackageNotLoadedException("The package [" + pkgCode + "] has NOT been loaded");
			}
		} catch (InterruptedException e) {
			Log.info("Cloud CACHE LOADER: Semaphore is interrupted. package = {}", pkgCode, e);
			// No permit was taken, so isAcquired stays false and the finally block releases
			// nothing.
			isAcquired = false;
			throw new PackageNotLoadedException("The package [" + pkgCode + "] has NOT been loaded");
		} catch (PackageNotLoadedException pe) {
			// PackageNotLoadedException passes through unchanged; other exceptions become one with
			// a generic message.
			throw pe;
		} catch (Exception e) {
			Log.error("Cloud CACHE LOADER: Exception loading package = " + pkgCode, e);
			isAcquired = true;
			throw new PackageNotLoadedException("The package [" + pkgCode + "] has NOT been loaded");

		} finally {
			if (semaphore != null && isAcquired) {
				semaphore.release();
				Log.info("Cloud CACHE LOADER: Semaphore is released. package = {}", pkgCode);
			}
		}

	}
	
	/**
	 * Reads program data from program file.
	 *
	 * @param programCode
	 *            program code
	 * @return program data
	 * @throws PackageFileException
	 *             in case of program file exception
	 */
	public ProgramData readProgramFile(final String programCode) throws PackageFileException {
		ProgramData programData = null;

		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
		// Looks for the newest .prog file in the program's directory. No file returns null; an
		// unreadable one throws PackageFileException.
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode,
				".prog", true);

		if (fileName != null) {
			File dataFile = new File(dir, fileName);
			try {
				programData = (ProgramData)ServerUtility.getPackageFileAccess().readObjectFromFile(dataFile, null);
				Log.info("readProgramFile(): ProgramData file is read {}", fileName);
			} catch (final Exception e) {
				String msg = "readProgramFile(): unable to read the program file [" + programCode + ", "
						+ dataFile.getPath() + "]";
				Log.error(msg, e);
				throw new PackageFileException(msg, e);
			}
		} else {
			Log.info("readProgramFile(): no ProgramData file");
		}

		return programData;
	}
	
	/**
	 * Builds a program file for a program.
	 *
	 * @param programData
	 *            program data
	 *
	 * @throws PackageFileException
	 */
	public void buildProgramFile(final ProgramData programData) throws PackageFileException {
		String programCode = programData.getProgramCode();
		File dir = new File(ServerProperties.getPackageFileLocation(), programCode);

		// The file name comes from findFileLatestVersion and is stored in programData before
		// writing, so synchProgramSpecificData later compares against it.
		String fileName = ServerUtility.getPackageFileAccess().findFileLatestVersion(dir, programCode,
				".prog", false);
		programData.setFileName(fileName);
		File dataFile = new File(dir, fileName);
		try {
			ServerUtility.getPackageFileAccess().writeObjectToFile(dataFile, programCode, "Program Data",
					programData, null);
		} catch (final Exception e) {
			String msg = "buildProgramFile(): unable to build the program file [" + programCode + ", "
					+ dataFile.getPath() + "]";
			Log.error(msg, e);
			throw new PackageFileException(msg, e);
		}
	}
	
	/**
	 * Reload the package which is modified in the cloud.
	 * Remove the package and acd from the cache
	 * @param pkgCode
	 * @param packageAdminData
	 * 
	 */
	public void cleanUpPackageCache(final String pkgCode, final PackageAdminData packageAdminData) {
		// The semaphore is created first so the package can be loaded again; the entry and its
		// content are then purged.
		createSemaphore(pkgCode);
		unloadPackage(packageAdminData.getPkgId());
		if (packageAdminData.getPkgStructure().equals("MST"))
			AdminCacheManager.getInstance().unloadAllACD(packageAdminData.getPkgId());
		//making call for JVM to start the garbage collection
		System.gc();
	}

	/**
	 * Get package from cloud for the application version
	 *
	 * @param pkgCode
	 * @param packageAdminData
	 * @return package content
	 */
	public HashMap<String, Object> getPackageFromCloud(final String pkgCode, final PackageAdminData packageAdminData) {
		return (HashMap<String, Object>) deliveryService.getPackageByVersion(pkgCode, packageAdminData, Ibt2ApplicationUtil.getApplicationVersion());
	}

	public List<AdminControlDef> getACDFromCloud(final String pkgCode) {
		return (List<AdminControlDef>) acdCloudService
				.readAdminControlDefDataByPackageCodeFileTypeAndVersion(pkgCode, ".acd", Ibt2ApplicationUtil.getApplicationVersion());
	}

	private void removeDeletedCloudPackgesFromCache(
			List<PackageAdminData> cloudPackageAdminList) {
		Log.debug(
				"In removeDeletedCloudPackgesFromCache, removing if any package is removed from cloud cache");

		// An empty cloud list removes every cached package.
		if (cloudPackageAdminList == null || cloudPackageAdminList.size() == 0) {
			Log.debug(
					"Remove all the packages from the server, since there is no package in cloud database.");
			cleanUpLoadedPackages();

			return;
		}

		List<PackageAdminData> cachedPkgsDataList = getLoadedPackages();

		if (cachedPkgsDataList == null || cachedPkgsDataList.size() == 0) {
			Log.debug("Cached Package list is null");

			return;
		}

		for (PackageAdminData cachedPkgData : cachedPkgsDataList) {
			boolean pkgExists = false;

			// Package ids are matched ignoring case, checked pair by pair.
			for (PackageAdminData cloudPackageAdmin : cloudPackageAdminList) {
				if (cachedPkgData.getPkgId()
						.equalsIgnoreCase(cloudPackageAdmin.getPkgId())) {
					pkgExists = true;

					break;
				}
			}

			Log.debug("pkgExists = {} and pkgid = {}", pkgExists,
					cachedPkgData.getPkgId());

			if (!pkgExists) {
				Log.debug("cleanUpPackageCache pkgid = {}",
						cachedPkgData.getPkgId());
				cleanUpPackageCache(cachedPkgData.getPkgId(), cachedPkgData);
			}
		}
	}

	private void loadACDCloud(PackageAdminData pkgAdminData) {
		Log.info("loadACD(): pkgAdminData = {}", pkgAdminData);

		// Only MST load-on-demand packages get ACD here; fully loaded ones get it in
		// loadPackageFromCloud.
		if (pkgAdminData.getPkgStructure().equals("MST")
				&& pkgAdminData.isLoadOnDemand()) {
			List<AdminControlDef> acdList = getACDFromCloud(
					pkgAdminData.getPkgId());
			AdminCacheManager.getInstance().loadACD(acdList);
		}
	}

	@SuppressWarnings("unused")
	public List<PackageSummaryData> getPackageAdminDataListFromMaster2() {
		List<PackageSummaryData> psdListToSend = new ArrayList<PackageSummaryData>();
		HashMap<String, PackageSummaryData> remoteAdminDataMap = new HashMap<String, PackageSummaryData>();
		List<PackageSummaryData> psdList = null;
		Log.debug("package-admin-data-list request received");

		// Status is read before the mode checks. For LOCAL and MASTER it is an empty map and no
		// request is sent.
		Map<URLData, Boolean> statusMap = getMasterStatus();
		Log.info(
				"getPackageAdminDataListFromMaster2: Master synchable status map = {}",
				statusMap);

		try {
			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			// LOCAL returns one summary for this server holding all cached admin data.
			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				List<PackageAdminData> padList = getLoadedPackages();
				psdList = new ArrayList<PackageSummaryData>();

				if (padList != null && padList.size() >= 0) {
					psdList.add(new PackageSummaryData(
							ServerUtility.convertLocalhostURL(
									ServerProperties.getServerId()),
							padList, true));
				}

				return psdList;
			}

			// MASTER and BACKUP-MASTER are refused, and the outer catch wraps the exception again.
			if (ServerProperties.getCacheOption().equals("MASTER")
					|| ServerProperties.getCacheOption()
							.equals("BACKUP-MASTER")) {
				throw new RuntimeException(
						"Package admin data list not available for Master/Backup Master");
			}

			boolean isMasterSynchable = false;

			if (statusMap == null || statusMap.size() == 0) {
				Log.debug(
						"statusMap is null or empty, making isMasterSynchable to false");
				isMasterSynchable = false;
				Log.info("Master is not syncable");

				throw new RuntimeException(
						"No master is available to fetch data");
			}

			// One summary per master URL, flagged by its status; at least one master must be up.
			for (URLData urlData : statusMap.keySet()) {
				Log.debug("urlData = {}", urlData);

				if ((statusMap.get(urlData) != null)
						&& statusMap.get(urlData)) {
					isMasterSynchable = true;
					remoteAdminDataMap.put(urlData.getURL(),
							new PackageSummaryData(urlData.getURL(), null,
									true));
				} else {
					Log.info(
							"Master is not syncable/reachable urlData = {} , status {} ",
							urlData, statusMap.get(urlData));
					remoteAdminDataMap.put(urlData.getURL(),
							new PackageSummaryData(urlData.getURL(), null,
									false));
				}
			}

			Log.debug("isMasterSynchable = {}", isMasterSynchable);

			if (!isMasterSynchable) {
				Log.info("Master is not syncable");
				throw new RuntimeException(
						"No master is available to fetch data");
			}

			Log.info("Atlest one of the Masters is syncable");

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());
			PackageSummaryData psd = null;

			// This loop walks every reachable master of the status map and fills in the summary
			// created above for that URL. A request exception aborts the whole call.
			for (URLData urlData : statusMap.keySet()) {
				// Each up master fills in its summary. An empty or null list gives an empty list
				// with process flag false, and down masters keep a null list.
				if ((statusMap.get(urlData) == null)
						|| !statusMap.get(urlData)) {
					continue;
				}
				Log.debug("Master is syncable/reachable for urlData = {}",
						urlData);
				psd = remoteAdminDataMap.get(urlData.getURL());

				GetLoadedPackages reqGetPackages = new GetLoadedPackages(
						instance);
				reqGetPackages.setRemoteURL(urlData);

				@SuppressWarnings("unchecked")
				List<PackageAdminData> adminList = (List<PackageAdminData>) ServerUtility
						.sendRequestCFSession(reqGetPackages);

				if (adminList != null && adminList.size() != 0) {
					Log.info("Receieved '[{}]' pkg admin data from url '[{}]'",
							adminList.size(), urlData.getURL());
					psd.setMasterPackageList(adminList);
					psd.setProcessFlag(true);

					Log.info("PSD[{}] : [{}]", urlData.getURL(), psd);
				} else {
					Log.info("Receieved empty PAD list from {}",
							urlData.getURL());
					psd.setMasterPackageList(new ArrayList<PackageAdminData>());
					psd.setProcessFlag(false);
				}
			}

			if ((remoteAdminDataMap != null)
					&& (remoteAdminDataMap.keySet().size() > 0)) {
				Log.info(
						"package-admin-data-list received from Master.  Size = '[{}]'",
						remoteAdminDataMap.size());
				psdList = new ArrayList<PackageSummaryData>(
						remoteAdminDataMap.values());
			}

			if (psdList == null) {
				Log.info(
						"package-admin-data-list NOT found from master, throwing Exception");
				throw new Exception(
						"package-admin-data-list NOT found from master ...");
			}

			Log.debug("package-admin-data-list request successfully served");

			return psdList;
		} catch (Throwable t) {
			Log.error(
					"Error while getting package admin data list from master.  Error = ",
					t);

			// Every failure reaches the caller as a RuntimeException carrying the cause's message.
			throw new RuntimeException(
					"Error while getting package admin data list from master.  Error = "
							+ t.getMessage());
		}

	}

	public List<PackageAdminData> getPackageAdminDataListFromMaster() {
		List<PackageAdminData> padList = null;
		Log.debug("package-admin-data-list request received");

		boolean isLocalMode = ServerProperties.getCacheOption()
				.equals("LOCAL");

		if (isLocalMode) {
			Log.warn(
					"Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getLoadedPackages();
		}

		Map<URLData, Boolean> statusMap = getMasterStatus();

		try {
			if (ServerProperties.getCacheOption().equals("MASTER")
					|| ServerProperties.getCacheOption()
							.equals("BACKUP-MASTER")) {
				throw new RuntimeException(
						"Package admin data list not available for Master/Backup Master");
			}

			// Unlike the summary variant, every master must be up; a single down or null status
			// fails the call.
			boolean isMasterSynchable = true;

			if (statusMap == null || statusMap.size() == 0) {
				Log.debug(
						"statusMap is null or empty, making isMasterSynchable to false");
				isMasterSynchable = false;
			} else {
				for (URLData urlData : statusMap.keySet()) {
					Log.debug("urlData = {}", urlData);

					if ((statusMap.get(urlData) != null)
							&& statusMap.get(urlData)) {
						continue;
					} else {
						Log.info(
								"Master is not syncable/reachable urlData = {} , status {} ",
								urlData, statusMap.get(urlData));
						isMasterSynchable = false;

						break;
					}
				}
			}

			Log.debug("isMasterSynchable = {}", isMasterSynchable);

			if (!isMasterSynchable) {
				Log.info("Master is not syncable");
				throw new RuntimeException(
						"No master is available to fetch data");
			}

			Log.info("Masters are syncable");

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());

			// If there are multiple masters, then we will get multiple package-admin-
			// data-lists. So, we'll
			// make a union of them, and select the packages with the more recent
			// timestamp.
			HashMap<String, PackageAdminData> remoteAdminDataMap = new HashMap<String, PackageAdminData>();

			for (URLData urlData : statusMap.keySet()) {
				Log.debug("Master is syncable/reachable for urlData = {}",
						urlData);

				GetLoadedPackages reqGetPackages = new GetLoadedPackages(
						instance);
				reqGetPackages.setRemoteURL(urlData);

				@SuppressWarnings("unchecked")
				List<PackageAdminData> adminList = (List<PackageAdminData>) ServerUtility
						.sendRequestCFSession(reqGetPackages);

				if (adminList != null && adminList.size() != 0) {
					Log.info("Receieved '[{}]' pkg admin data from url '[{}]'",
							adminList.size(), urlData.getURL());

					// Across masters, the newest loaded timestamp wins per package id.
					for (PackageAdminData adminData : adminList) {
						PackageAdminData data = remoteAdminDataMap
								.get(adminData.getPkgId());

						if ((data == null) || (data
								.getLoadedTimestamp() < adminData
										.getLoadedTimestamp())) {
							// Masters out of sync.  Return the latest one.
							remoteAdminDataMap.put(adminData.getPkgId(),
									adminData);
							Log.debug("PKD ID = " + adminData.getPkgId());
						}
					}
				} else {
					Log.info("Receieved empty PAD list from {}",
							urlData.getURL());

					// An empty or null list from any master fails the whole request.
					throw new Exception(
							"PAD list is empty or null from Master ..." + urlData);
				}
			}

			if ((remoteAdminDataMap != null)
					&& (remoteAdminDataMap.keySet().size() > 0)) {
				Log.debug(
						"package-admin-data-list received from Master.  Size = '[{}]'",
						remoteAdminDataMap.size());
				padList = new ArrayList<PackageAdminData>(
						remoteAdminDataMap.values());
			}

			if (padList == null) {
				Log.info(
						"package-admin-data-list NOT found from master, throwing Exception");

				throw new Exception(
						"package-admin-data-list NOT found from master ...");
			}

			Log.debug("package-admin-data-list request successfully served");

			return padList;
		} catch (RuntimeException re) {
			// RuntimeExceptions pass through unwrapped; others are wrapped with their message.
			throw re;
		} catch (Throwable t) {
			Log.error(
					"Error while getting package admin data list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting package admin data list from master.  Error = "
							+ t.getMessage());
		}
	}

	public TestCodeMap getTestCodeMapFromMaster(long checksum) {
		TestCodeMap testCodeMap = null;

		try {
			Log.debug("test-code-map request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			// LOCAL throws when the caller's checksum equals the local one or the local map is
			// empty; otherwise it returns the local mappings with the local checksum.
			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				long cs = TestCodeMapCache.getInstance().getChecksum();

				if (checksum == cs) {
					throw new Exception(
							"test-code-map NOT found in SLAVE ...");
				}

				List<PackageMapping> list = TestCodeMapCache.getInstance()
						.getTestCodeMap();

				if (list == null || list.isEmpty()) {
					throw new Exception("test-code-map NOT found in SLAVE ...");
				}

				return new TestCodeMap(list, cs);
			}

			Map<URLData, Boolean> statusMap = getMasterStatus();
			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());
			GetTestCodeMap request = new GetTestCodeMap(instance, checksum);

			// Only the first up master is asked, and its reply must be non-null with a non-empty
			// mapping.
			for (URLData url : statusMap.keySet()) {
				if ((statusMap.get(url) != null) && statusMap.get(url)) {
					request.setRemoteURL(url);
					testCodeMap = (TestCodeMap) ServerUtility
							.sendRequestCFSession(request);

					break;
				}
			}

			if (testCodeMap == null) {
				throw new Exception("test-code-map NOT found in MASTER ...");
			}

			if (testCodeMap.getTestCodeMapping() == null
					|| testCodeMap.getTestCodeMapping().isEmpty()) {
				throw new Exception("test-code-map NOT found in SLAVE ...");
			}

			Log.debug("test-code-map request successfully served");

			return testCodeMap;
		} catch (Throwable t) {
			Log.error(
					"Error while getting test-code-map from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting test-code-map from master.  Error = "
							+ t.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getPackageFromMaster(PackageAdminData pad) {
		Map<String, Object> packageCache = null;

		try {
			Log.debug("get-package request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				// LOCAL returns the local entry through getPackage, which counts as a use of the
				// package.
				return getPackage(pad.getPkgId());
			}

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());

			// Asks with cache type MASTER rather than this server's own option, at the URL
			// recorded in pad.
			GetPackage reqGetPackage = new GetPackage(instance, "MASTER",
					pad.getPkgId());

			// put the remote URL from master info.
			reqGetPackage.setRemoteURL(pad.getURL());

			Log.info("getPackageFromMaster(): getting package {} from {}",
					pad.getPkgId(), pad.getURL());

			packageCache = (HashMap<String, Object>) ServerUtility
					.sendRequestCFSession(reqGetPackage);

			if (packageCache == null) {
				throw new Exception("Package is NULL from the master");
			}

			return packageCache;

		} catch (Throwable t) {
			Log.error(
					"Error while getting package from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting package from master.  Error = "
							+ t.getMessage());
		}
	}

	public Map<String, List<AdminControlDef>> getACDListFromLocal(
			PackageAdminData pad) {
		Map<String, List<AdminControlDef>> acdMap = new HashMap<String, List<AdminControlDef>>();
		List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();
		acdMap.put("ACD", acdList);
		AdminControlDef acd;

		for (String testSetId : pad.getTestSetIdList(false)) {
			Log.info("testSetId = {}", testSetId);

			// Collects the cached ACD for each pair of test set and active admin, skipping pairs
			// with none; the list sits under the key ACD.
			for (String adminCode : pad.getActiveAdminCodeList()) {
				acd = AdminCacheManager.getInstance().getACD(testSetId,
						adminCode);

				if (acd != null) {
					acdList.add(acd);
				}
			}
		}

		return acdMap;
	}

	public Map<String, List<AdminControlDef>> getACDListFromMaster(
			PackageAdminData pad) {
		Map<String, List<AdminControlDef>> adminControlDefMap = new HashMap<String, List<AdminControlDef>>();
		List<AdminControlDef> acdList = new ArrayList<AdminControlDef>();

		try {
			Log.debug("get acd-list request received");

			// Non-MST packages are refused.
			if (!pad.getPkgStructure().equals("MST")) {
				throw new Exception("Package structure is non-MST");
			}

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				adminControlDefMap = getACDListFromLocal(pad);

				return adminControlDefMap;
			}

			String instance = ServerUtility.convertLocalhostURL(
					ServerProperties.getServerId());

			GetAdminData reqGetAdminData = new GetAdminData(instance,
					pad.getPkgId(), pad.getTestSetIdList(false),
					pad.getActiveAdminCodeList());

			@SuppressWarnings("unchecked")
			List<AdminControlDef> returnedAcdList = (List<AdminControlDef>) ServerUtility
					.sendRequestCFSession(reqGetAdminData);
			acdList = returnedAcdList;

			adminControlDefMap.put("ACD", acdList);

			return adminControlDefMap;
		} catch (Throwable t) {
			Log.error(
					"Error while getting acd-list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting acd-list from master.  Error = "
							+ t.getMessage());
		}
	}

	public List<AIDIData> getAIDIDataListFromLocal() {
		List<AIDIData> listAiDiData = new ArrayList<AIDIData>();
		AIDIData aidi = null;

		// One entry per AIDI program held locally; nulls are skipped.
		for (String programCode : AIDICache.getInstance()
				.getAllAIDIProgramCode()) {
			aidi = AIDICache.getInstance().getAIDIData(programCode);

			if (aidi != null) {
				listAiDiData.add(aidi);
			}
		}

		return listAiDiData;
	}

	public List<AIDIData> getAIDIDataListFromMaster() {
		List<AIDIData> listAiDiData = new ArrayList<AIDIData>();

		try {
			Log.debug("get aidi-data-list request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				return getAIDIDataListFromLocal();
			}

			Map<URLData, Boolean> statusMap = getMasterStatus();

			// Only programs whose master is reachable are queried
			for (PackageAdminData adminData : getLoadedAIDIPrograms()) {
				if ((statusMap.get(adminData.getURL()) != null)
						&& statusMap.get(adminData.getURL())) {
					try {
						GetAIDIParam request = new GetAIDIParam(
								adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());

						AIDIParam param = (AIDIParam) ServerUtility
								.sendRequestCFSession(request);

						// A load time of -1 skips the program. A null parameter fails inside the
						// try, so only that program is skipped.
						if (param.getLoadTime() != -1) {
							// Try to load the remote aidi if loaded.
							GetAIDIData req = new GetAIDIData(
									adminData.getProgramSystemCode());
							req.setRemoteURL(adminData.getURL());

							AIDIData data = (AIDIData) ServerUtility
									.sendRequestCFSession(req);
							listAiDiData.add(data);

							Log.debug(
									"PACKAGE CACHE: AIDI [{}] is received with {}",
									adminData.getProgramSystemCode(),
									adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error(
									"PACKAGE CACHE: Unable to receive the AIDI from remote "
											+ "cache server {}",
									adminData.getURL());
						} else {
							Log.debug(
									"PACKAGE CACHE: Unable to receive the AIDI from remote "
											+ "cache server {}",
									adminData.getURL(), e);
						}
					}
				}
			}

			return listAiDiData;
		} catch (Throwable t) {
			Log.error(
					"Error while getting aidi-data-list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting aidi-data-list from master.  Error = "
							+ t.getMessage());
		}
	}

	public List<AIDIParam> getAIDIProgramParamListFromLocal() {
		List<AIDIParam> listAiDiParam = new ArrayList<AIDIParam>();
		AIDIParam param = null;

		for (String programCode : AIDICache.getInstance()
				.getAllAIDIProgramCode()) {
			param = AIDICache.getInstance().getAIDIParam(programCode);

			if (param != null) {
				listAiDiParam.add(param);
			}
		}

		return listAiDiParam;
	}

	public List<AIDIParam> getAIDIProgramParamListFromMaster() {
		List<AIDIParam> listAiDiParam = new ArrayList<AIDIParam>();

		try {
			Log.debug("get aidi-param-list request received");

			boolean isLocalMode = ServerProperties.getCacheOption()
					.equals("LOCAL");

			if (isLocalMode) {
				Log.warn(
						"Master API can be called only in Slave mode.  Otherwise, just return local version");

				return getAIDIProgramParamListFromLocal();
			}

			Map<URLData, Boolean> statusMap = getMasterStatus();

			// Only programs whose master is reachable are queried
			for (PackageAdminData adminData : getLoadedAIDIPrograms()) {
				if ((statusMap.get(adminData.getURL()) != null)
						&& statusMap.get(adminData.getURL())) {
					try {
						GetAIDIParam request = new GetAIDIParam(
								adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());

						AIDIParam param = (AIDIParam) ServerUtility
								.sendRequestCFSession(request);

						// Only non-null parameters with a load time other than -1 are kept.
						if ((param != null) && (param.getLoadTime() != -1)) {
							listAiDiParam.add(param);
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error(
									"PACKAGE CACHE: Unable to receive the AIDI param from remote "
											+ "cache server {}",
									adminData.getURL());
						} else {
							Log.debug(
									"PACKAGE CACHE: Unable to receive the AIDI param from remote "
											+ "cache server {}",
									adminData.getURL(), e);
						}
					}
				}
			}

			return listAiDiParam;
		} catch (Throwable t) {
			Log.error(
					"Error while getting aidi-param-list from master.  Error = ",
					t);

			throw new RuntimeException(
					"Error while getting aidi-param-list from master.  Error = "
							+ t.getMessage());
		}
	}

    public AIDIData getAIDIDataFromMaster(String programCode) {
		AIDIData data = null;
		try {
			Log.debug("get aidi-data request received");
			boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
			if (isLocalMode) {
				Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
				return AIDICache.getInstance().getAIDIData(programCode);
			} else {
		        Map<URLData, Boolean> statusMap = getMasterStatus();
				// Returns the first non-null reply among up masters for the program, or null if
				// none.
				for (PackageAdminData adminData : this.getLoadedAIDIPrograms()) {
					if (adminData.getProgramSystemCode().equals(programCode) && 
						statusMap.get(adminData.getURL()) != null && 
						statusMap.get(adminData.getURL())) { 
						try {
							GetAIDIData req = new GetAIDIData(programCode);
							req.setRemoteURL(adminData.getURL());
							data = (AIDIData)ServerUtility.sendRequestCFSession(req);
							if (data != null)  {
								// send AIDI of the program code if existing.
								Log.debug("PACKAGE CACHE: AIDI [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
								return data;
							}
						} catch (Exception e) {
							if (ServerProperties.isProduction()) {
								Log.error("PACKAGE CACHE: Unable to receive the AIDI from remote cache server {}", adminData.getURL());
							} else {
								Log.debug("PACKAGE CACHE: Unable to receive the AIDI from remote cache server {}", adminData.getURL(), e);
							}
							continue;
						}
					}
				}
			}
		} catch (Throwable t) {
			Log.error("Error while getting aidi-data-list from master.  Error = ", t);
			throw new RuntimeException("Error while getting aidi-data-list from master.  Error = " + t.getMessage());
		}
		return data;
	}
	
	public List<ExclusionProgramData> getFormExclusionDataListFromLocal() {
		List<ExclusionProgramData> listData = new ArrayList<>();
		ExclusionProgramData formExclusionProgramData = null;

		// retrieve from FormExclusionCache currently in memory of the package(slave).
		List<String> programCodeList = FormExclusionCache.getInstance().getAllFormExclusionDataPgmCodes();
		for (String programCode : programCodeList) {
			formExclusionProgramData = FormExclusionCache.getInstance().getExclusionProgramData(programCode);
			if  (formExclusionProgramData != null) {
				listData.add(formExclusionProgramData);
			}
		}
		return listData;
	}
	
	public List<ExclusionProgramData> getFormExclusionDataListFromMaster() {
		List<ExclusionProgramData> listFormExclusionData = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getFormExclusionDataListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if ( statusMap.get(adminData.getURL()) != null && 
					statusMap.get(adminData.getURL())) { 
					try {
						// send form blocking program data of the program code if existing.
						GetExclusionParam request = new GetExclusionParam(adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam)ServerUtility.sendRequestCFSession(request);
						// Data is fetched only when the master returns a parameter for the
						// program.
						if (param != null)  {
							GetExclusionProgramData req = new GetExclusionProgramData(adminData.getProgramSystemCode(), null);
							req.setRemoteURL(adminData.getURL());
							ExclusionProgramData data = (ExclusionProgramData)ServerUtility.sendRequestCFSession(req);
							if (data != null)  {
								listFormExclusionData.add(data);
								Log.debug("PACKAGE CACHE: form blocking [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							}
						} else {
							Log.debug("PACKAGE CACHE: form blocking = null");
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return listFormExclusionData;
	}
	
	public List<ExclusionParam> getExclusionParamListFromLocal() {
		List<ExclusionParam> list = new ArrayList<>();
		ExclusionParam param = null;

		// retrieve from FormExclusionCache currently in memory of the package(slave).
		List<String> programCodeList = FormExclusionCache.getInstance().getAllFormExclusionDataPgmCodes();		
		for (String programCode : programCodeList) {
			param = FormExclusionCache.getInstance().getExclusionParam(programCode);
			if (param != null) {
				list.add(param);
			}
		}
		return list;
	}
	
	public List<ExclusionParam> getExclusionParamListFromMaster() {
		List<ExclusionParam> list = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getExclusionParamListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) { 
					try {
						// fetch the form blocking param of the program code if existing.
						GetExclusionParam request = new GetExclusionParam(adminData.getPkgStructure(),adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						ExclusionParam param = (ExclusionParam)ServerUtility.sendRequestCFSession(request);
						// Only non-null parameters with a load timestamp other than -1 are kept.
						if (param != null && param.getLoadTimestamp() != -1)  {
							list.add(param);
							Log.debug("PACKAGE CACHE: form blocking pram [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking param from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking param from remote cache server {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		return list;
	}
	
	public ExclusionProgramData getFormExclusionDataFromMaster(String programCode) {
		Log.info("getFormExclusionDataFromMaster programCode = {}", programCode);
		ExclusionProgramData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return FormExclusionCache.getInstance().getExclusionProgramData(programCode);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if (adminData.getProgramSystemCode().equals(programCode) && 
					statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) { 
					try {
						// send form blocking program data of the program code if existing.
						GetExclusionProgramData req = new GetExclusionProgramData("Legacy", adminData.getProgramSystemCode(), null);
						// Always requests the Legacy structure; getAUFormExclusionDataFromMaster
						// asks for MST instead.
						req.setRemoteURL(adminData.getURL());
						data = (ExclusionProgramData)ServerUtility.sendRequestCFSession(req);
						if (data != null)  {
							Log.debug("PACKAGE CACHE: form blocking [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;
	}
	
	public ExclusionProgramData getAUFormExclusionDataFromMaster(String programCode) {
		Log.info("getAUFormExclusionDataFromMaster programCode = {}", programCode);
		ExclusionProgramData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return AUExclusionCache.getInstance().getExclusionProgramData(programCode, null);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedExclusionPrograms()) {
				if (adminData.getProgramSystemCode().equals(programCode) && 
					statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) { 
					try {
						// send form blocking program data of the program code if existing.
						GetExclusionProgramData req = new GetExclusionProgramData("MST", adminData.getProgramSystemCode(), null);
						req.setRemoteURL(adminData.getURL());
						data = (ExclusionProgramData)ServerUtility.sendRequestCFSession(req);
						if (data != null) {
							Log.debug("PACKAGE CACHE: form blocking [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the form blocking data from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;
	}
	
	public List<ProgramSpecificScreenData> getProgramSpecificScreenDataFromLocal() {
		List<ProgramSpecificScreenData> listData = new ArrayList<>();
		// retrieve from ScreenCache currently in memory of the package(slave).
		List<String> programCodeList = ProgramSpecificScreenCache.getInstance().getAllPgmSpecScreenDataPgmCodes();
		ProgramSpecificScreenData programSpecificScreenData = null; 
		for(String programCode : programCodeList) {
			programSpecificScreenData = ProgramSpecificScreenCache.getInstance().getScreenData(programCode);
			// send program specific screen data of the program code if existing.
			if (programSpecificScreenData != null) {
				listData.add(programSpecificScreenData);
			}
		}
		return listData;
	}
	
	public List<ProgramSpecificScreenData> getProgramSpecificScreenDataFromMaster() {
		ProgramSpecificScreenData data = null;
		List<ProgramSpecificScreenData> listScreenData = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getProgramSpecificScreenDataFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedScreenPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						// send program specific screen data of the program code if existing.
						GetScreenParam request = new GetScreenParam(adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						LoadParam param  = (LoadParam)ServerUtility.sendRequestCFSession(request);
						// A load time of -1 skips the program.
						if(param.getLoadTime() != -1) {
							GetScreenData req = new GetScreenData(adminData.getProgramSystemCode());
							req.setRemoteURL(adminData.getURL());
							data  = (ProgramSpecificScreenData)ServerUtility.sendRequestCFSession(req);
							listScreenData.add(data);
							Log.debug("PACKAGE CACHE: program specific screen [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache " +
									"server {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		return listScreenData;
	}
	
	public List<LoadParam> getClientExternalDataParamListFromLocal() {
		List<LoadParam> list = new ArrayList<>();	
		LoadParam param = null;
		List<String> programCodeList = ClientExternalCache.getInstance().getAllClientExternalDataPgmCodes();		
		for (String programCode : programCodeList) {
			param = ClientExternalCache.getInstance().getClientExternalParam(programCode);
			if (param != null) {
				list.add(param);
			}
		}
		return list;
	}
	
	public List<LoadParam> getProgramSpecificScreenParamListFromLocal() {
		List<LoadParam> list = new ArrayList<>();
		LoadParam param = null;
		List<String> programCodeList = ProgramSpecificScreenCache.getInstance().getAllPgmSpecScreenDataPgmCodes();
		for (String programCode : programCodeList) {
			param = ProgramSpecificScreenCache.getInstance().getScreenParam(programCode);
			if (param != null) {
				list.add(param);
			}
		}
		return list;
	}
	
	public List<LoadParam> getProgramSpecificScreenParamListFromMaster() {
		List<LoadParam> list = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getProgramSpecificScreenParamListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedScreenPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
					GetScreenParam request = new GetScreenParam(adminData.getProgramSystemCode());
					request.setRemoteURL(adminData.getURL());
					LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
					// Only non-null parameters with a load time other than -1 are kept.
					if (param != null && param.getLoadTime() != -1) {
						list.add(param);
						Log.debug("PACKAGE CACHE: program specific screen param [{}] is synchronized with {}", adminData.getProgramSystemCode(), adminData.getURL());
					}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to get the program specific screen param from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to get the program specific screen param from remote cache server {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		return list;
	}
	
	public List<LoadParam> getClientExternalDataParamListFromMaster() {
		Log.info("getClientExternalDataParamListFromMaster");
		List<LoadParam> list = new ArrayList<>();
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return getClientExternalDataParamListFromLocal();
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedClientExternalPrograms()) {
				if (statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						GetClientExternalParam request = new GetClientExternalParam(adminData.getProgramSystemCode());
						request.setRemoteURL(adminData.getURL());
						LoadParam param = (LoadParam) ServerUtility.sendRequestCFSession(request);
						// Only non-null parameters with a load time other than -1 are kept.
						if (param != null && param.getLoadTime() != -1) {
							list.add(param);
							Log.debug("PACKAGE CACHE: program specific client external data param = {} is synchronized with url = {}", adminData.getProgramSystemCode(), adminData.getURL());
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to get the program specific client external data param from remote cache server cleintExternalDataParamUrl = {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to get the program specific screen param from remote cache server cleintExternalDataParamUrl = {}", adminData.getURL(), e);
						}
						continue;
					}
				}
			}
		}
		Log.info("getClientExternalDataParamListFromMaster list = {}", list);
		return list;
	}
	
	public void resetCache(String pkgId) {
		// Clears the package's component map.
		getComponentCache(pkgId).resetComponentMap();
	}
	
	public ProgramSpecificScreenData getProgramSpecificScreenDataFromMaster(String programCode) {
		ProgramSpecificScreenData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return ProgramSpecificScreenCache.getInstance().getScreenData(programCode);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedScreenPrograms()) {
				// The first non-null reply from a matching up master is returned.
				if (adminData.getProgramSystemCode().equals(programCode) && 
						statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						// send program specific screen data of the program code if existing.
						GetScreenData req = new GetScreenData(programCode);
						req.setRemoteURL(adminData.getURL());
						data  = (ProgramSpecificScreenData)ServerUtility.sendRequestCFSession(req);
						if (data != null)  {
							Log.debug("PACKAGE CACHE: program specific screen data [{}] is received with {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to received the program specific screen data from remote cache server {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the program specific screen data from remote cache server {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;		
	}
	
	public ClientExternalData getClientExternalDataFromMaster(String programCode) {
		Log.info("getClientExternalDataFromMaster programCode = {}", programCode);
		ClientExternalData data = null;
		boolean isLocalMode = ServerProperties.getCacheOption().equals("LOCAL");
		if (isLocalMode) {
			Log.warn("Master API can be called only in Slave mode.  Otherwise, just return local version");
			return ClientExternalCache.getInstance().getClientExternalData(programCode);
		} else {
			Map<URLData, Boolean> statusMap = getMasterStatus();
			for (PackageAdminData adminData : this.getLoadedClientExternalPrograms()) {
				// The first non-null reply from a matching up master is returned.
				if (adminData.getProgramSystemCode().equals(programCode) && 
					statusMap.get(adminData.getURL()) != null && statusMap.get(adminData.getURL())) {
					try {
						// send client external data of the program code if existing.
						GetClientExternalData req = new GetClientExternalData(programCode);
						req.setRemoteURL(adminData.getURL());
						data  = (ClientExternalData)ServerUtility.sendRequestCFSession(req);
						if (data != null)  {
							Log.debug("PACKAGE CACHE: client external data programCode = {} is received with url = {}", adminData.getProgramSystemCode(), adminData.getURL());
							return data;
						}
					} catch (Exception e) {
						if (ServerProperties.isProduction()) {
							Log.error("PACKAGE CACHE: Unable to received the client external data from remote cache server url = {}", adminData.getURL());
						} else {
							Log.error("PACKAGE CACHE: Unable to receive the client external data from remote cache server url = {}", adminData.getURL(),e);
						}
						continue;
					}
				}
			}
		}
		return data;
	}
	
	public HashMap<String,Object> loadPackageContentFromFile(File pkgCacheFile) {
		if (pkgCacheFile.exists()) {
			Log.info("Package cache file found: {}", pkgCacheFile.getAbsolutePath());	
			try {
				// Reads one serialized object and casts it to a map; a missing file or any failure
				// returns null.
				ObjectInputStream oIn = new ObjectInputStream(new FileInputStream(pkgCacheFile));
				Object objRead = oIn.readObject();
				@SuppressWarnings("unchecked")
				HashMap<String,Object> componentTable  = (HashMap<String,Object>) objRead;
				oIn.close();
				return componentTable;
			} catch (Throwable e) {
				Log.warn("Failed to read package cache file: {}", pkgCacheFile.getAbsolutePath(), e);
			} 
		}
		return null;
	}

	public Map<String, Object> getServerCFileUrlByVersion(PackageAdminData pad) {
		Log.info("getServerCFileUrlByVersion  pad = {}", pad);
		// Gets the storage key for this package and application version, reads the file through
		// s3PackageManager and copies it into a map, logging the elapsed milliseconds.
		String s3key = deliveryService.getServerCFileUrlByVersion(pad.getPkgId(),
				Ibt2ApplicationUtil.getApplicationVersion());
		Log.info("getServerCFileUrlByVersion  s3key = {}", s3key);
		Map<String, Object> result = null;

		long startFile = System.currentTimeMillis();
		result = loadContentFromFileHashtable((File) s3PackageManager.readServerCFile(s3key));
		long endFile = System.currentTimeMillis();
		float secFile = endFile - startFile;
		Log.info("Time taken to get content from S3 to populate contentMap : {}  miliseconds for pkg : {}", secFile,
				pad.getPkgId());
		Log.info("Returning content from CACHE for pkg: {} ", pad.getPkgId());
		return result;
	}

	/**
	 * Reads the S3 content file through a FileHashtable into a map and deletes
	 * the file afterwards. Returns null if the file is missing or cannot be read.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> loadContentFromFileHashtable(final File contentFile) {
		FileHashtable<String, Object> conFileHashtable = null;
		HashMap<String, Object> componentTable = null;
		try {
			Log.info("contentFile : {} ", contentFile);
			if (contentFile != null) {
				Log.info("contentFile : {}", contentFile.getAbsolutePath());
				Log.info("contentFile.exists : {} ", contentFile.exists());
			}
			// Entries are copied into a HashMap, so the content no longer depends on the file,
			// which is closed and deleted in finally whether or not the read worked.
			if (contentFile != null && contentFile.exists()) {
				conFileHashtable = new FileHashtable<String, Object>(contentFile);
				if (conFileHashtable != null) {
					Log.info("conFileHashtable.keySet : {} ", conFileHashtable.keySet());
				}
				Log.info("Loading CFile from cloud conFileHashtable");
				componentTable = new HashMap<String, Object>();
				final Set<Map.Entry<String, Object>> set = conFileHashtable.entrySet();
				for (final Map.Entry<String, Object> entry : set) {
					componentTable.put(entry.getKey(), entry.getValue());
				}
				Log.info("Complete Loading CFile from cloud conFileHashtable");
				return componentTable;
			}
		} catch (final Throwable e) {
			Log.error("Failed to read content from cloud conFileHashtable", e);
		} finally {
			if (conFileHashtable != null) {
				conFileHashtable.close();
			}
			try {
				// Delete the read content file to avoid accumulation
				if (contentFile != null && contentFile.exists()) {
					// deleteOnExit registers the file for removal at JVM exit in case the
					// immediate delete does not succeed.
					contentFile.deleteOnExit();
					contentFile.delete();
				}
			} catch (final Exception exc) {
				Log.error("Failed to delete the content file", exc);
			}
		}
		Log.error("Returning NULL as failed to load S3 file.");
		return null;
	}

	/**
	 * Get Admin List from the Error String
	 */
	private static List<String> getAdminListFromError(Object[] errorDetails) {
		List<String> adminList = null;
		Throwable exception = null;
		// Reads the admin list only when the first detail is not a Throwable and the second is an
		// ArrayList; a Throwable as the first detail gives null.
		if (errorDetails.length > 0) {
			if (errorDetails[0] != null && errorDetails[0] instanceof Throwable) {
				exception = (Throwable) errorDetails[0];
			} else if (errorDetails.length > 1 && errorDetails[1] != null && errorDetails[1] instanceof ArrayList) {
				adminList = (List<String>) errorDetails[1];
			}
		}
		return adminList;
	}

	/**
	 * Sends IBIS alerts for continuous packages
	 */
	private static void sendIBISAlertForContinuousPkg(PackageAdminData pkgAdminData, String alertStatus,
			Object... errorDetails) {
		try {
			boolean disabled = false;
			if (disabled)
				return;
			if (pkgAdminData == null) {
				Log.warn("Continuous Package - PAD is null, so not sending IBIS alert");
				return;
			}

			String pkgId = pkgAdminData.getPkgId();
			if (pkgId == null || pkgId.length() <= 0) {
				Log.warn("Continuous Package - pkgId is null, so not sending IBIS alert");
				return;
			}

			// The package's active admin codes come first; the list from the error details is used
			// only when there are none.
			List<String> adminList = pkgAdminData.getActiveAdminCodeList();
			if (adminList == null || adminList.size() <= 0) {
				adminList = getAdminListFromError(errorDetails);
				if (adminList == null || adminList.size() <= 0) {
					Log.debug(
							"Continuous Package - no active admins found in PAD or Error string, so not sending IBIS alert");
					return;
				}
			}

			Throwable exception = null;
			if (errorDetails.length > 0 && errorDetails[0] instanceof Throwable) {
				exception = (Throwable) errorDetails[0];
			}

			// Looks up alert requests recorded for the package and admins; none means no alert is
			// sent.
			List<IbisContPkgRequest> listRequests = ServerUtility.getResult1AccessUtilities()
					.getIbisContPkgRequestList(pkgId, adminList);
			if (listRequests == null || listRequests.size() <= 0) {
				Log.debug("Continuous Package - No open IBIS request found in the admin list");
				return;
			}

			for (IbisContPkgRequest ibisContPkgRequest : listRequests) {
				boolean alertSuccess = false;
				boolean loadSuccessCase = false;

				// Loaded Package and Loaded Admin send Success, while Error Package and Error
				// Admin send Error; any other status sends nothing.
				if (alertStatus.equalsIgnoreCase("Loaded Package")) {
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Success",
							"Loaded Admin " + pkgId, ibisContPkgRequest.getEnvironmentName(),
							ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Loaded Package");
					loadSuccessCase = true;
				} else if (alertStatus.equalsIgnoreCase("Error Package")) {
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Error", "Error Admin " + pkgId,
							ibisContPkgRequest.getEnvironmentName(), ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Error Package");
					loadSuccessCase = false;
				} else if (alertStatus.equalsIgnoreCase("Loaded Admin")) {
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Success",
							"Loaded Admin " + pkgId, ibisContPkgRequest.getEnvironmentName(),
							ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Loaded Admin");
					loadSuccessCase = true;
				} else if (alertStatus.equalsIgnoreCase("Error Admin")) {
					alertSuccess = ServerUtility.notifyIBISForContinuousPkg(pkgId, ibisContPkgRequest.getAdminCode(),
							ibisContPkgRequest.getRequestId(), "Error", "Error Admin " + pkgId,
							ibisContPkgRequest.getEnvironmentName(), ibisContPkgRequest.getProctoringEnvName());
					Log.info(
							"Continuous Package - Alert was attempted to send.  requestId={}, adminCode ={}, pkgId={}, msg={}, alertSent={}, unify-trigger={}",
							ibisContPkgRequest.getRequestId(), ibisContPkgRequest.getAdminCode(), pkgId, alertStatus,
							alertSuccess, "Error Admin");
					loadSuccessCase = false;
				}

				// Update the result1db for load success alert delivery
				if (alertSuccess && loadSuccessCase) {
					// Only a delivered success alert updates the request record; error alerts do
					// not.
					ServerUtility.getResult1AccessUtilities().updateIbisAlertRequest(ibisContPkgRequest);
				}
			}
		} catch (Exception e) {
			// Failures are logged, so alerting never throws to the caller.
			Log.error("Continuous Package - Error while sending the IBIS alert, Error ={}", e);
		}
	}
}
