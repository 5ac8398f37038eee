package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import javax.crypto.SealedObject;

import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumResponse;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.model.admincache.AdminCacheXMLLoader;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.system.server.startup.SystemStartupInitializer;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.AllowSynchronize;
import org.synorel.ibt.utilities.common.request.GetAIDIData;
import org.synorel.ibt.utilities.common.request.GetAIDIParam;
import org.synorel.ibt.utilities.common.request.GetAdminData;
import org.synorel.ibt.utilities.common.request.GetBlockForm;
import org.synorel.ibt.utilities.common.request.GetFormExclusionParam;
import org.synorel.ibt.utilities.common.request.GetFormExclusionProgramData;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.ibt.utilities.common.request.GetPackage;
import org.synorel.ibt.utilities.common.request.GetScoreConfig;
import org.synorel.ibt.utilities.common.request.GetScreenData;
import org.synorel.ibt.utilities.common.request.GetScreenParam;
import org.synorel.ibt.utilities.common.request.GetTestCodeMap;
import org.synorel.ibt.utilities.common.request.GetTestConfiguration;
import org.synorel.ibt.utilities.common.request.RedirectToMaster;
import org.synorel.ibt.utilities.common.request.SetPackageLastAccessTimestamp;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.exception.ACDNotLoadedException;
import org.synorel.mst.exception.TimeAdjustmentException;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.encryption.EncryptionHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This class contains all the package cache including test configurations, package key, test admin configuration and eSKM data.
 *
 */
public class CacheManager extends PackageCacheBaseImpl {

    private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);

    private static final long serialVersionUID = 3327194725468740315L;

    /**
     * Shared access record: per-remote synchronization and verify timestamps, the
     * allow-synchronize flag, the cache source message and the last load time. The serving methods
     * write it, and the synchronization and polling threads read it, so both paths see the same
     * flag and timestamps.
     */
    private CacheAccessInfo cacheInfo = new CacheAccessInfo();

    /**
     * Exposed unchanged through getExceptionList; no method in this class adds entries to it.
     */
    private ExceptionList exceptionList = new ExceptionList();

    // Map <URL, connectURL>
    private HashMap<String, String> connectedInstanceMap = new HashMap<String, String>();

    /**
     * Lazily created singleton. clearInstance drops it, so the next getInstance builds a fresh one
     * and re-reads the server properties in the constructor, including the choice of map type.
     */
    private static CacheManager instance;

    /**
     * Remote instances used as synchronization sources. It is a set, so registering a URLData
     * again in isAllowSynchronize adds nothing new when the two instances compare equal.
     */
    private HashSet<URLData> masterURLSet;

    /**
     * One fair single-permit semaphore per package id. createSemaphore fills it,
     * unloadPackageCache removes and releases the entry, and getSemaphore hands it to callers, who
     * use it to take turns on a package.
     */
    private HashMap<String, Semaphore> semaphoreMap;

    private CacheManager() {
        super();
        masterURLSet = new HashSet<URLData>();
        semaphoreMap = new HashMap<String, Semaphore>();
        // Only container type 3 with an unload time of zero or more minutes gets the timing-out
        // map. The minutes become milliseconds, so 30 minutes gives 30 * 60000 = 1800000 ms. Every
        // other setup uses a plain HashMap, which never drops entries by itself; in that case
        // unloadPackageLeastUsed falls back to last-access timestamps.
        if (ServerProperties.getContainerType() == 3 && ServerProperties.getPackageUnloadTime() >= 0) {
            setPackageCache(new TimeoutPackageCache<String, HashMap<String, Object>>((long) (ServerProperties.getPackageUnloadTime() * 60000L)));
        } else {
            setPackageCache(new HashMap<String, HashMap<String, Object>>());
        }
        // add the local instance if the cache option is MASTER or LOCAL
        if ((ServerProperties.getCacheOption().equals("MASTER") ||
                ServerProperties.getCacheOption().equals("LOCAL")) &&
                ServerProperties.getContainerType() != 2 &&
                ServerProperties.getContainerType() != 4 &&
                ServerProperties.getServerId() != null) {
            // A MASTER or LOCAL instance whose container type is neither 2 nor 4 and which has a
            // server id lists itself as a synchronization source. The server id is turned into an
            // http URL ending in /ibt.
            URLData url = new URLData("http://" + ServerUtility.convertLocalhostURL(ServerProperties.getServerId()) + "/ibt");
            masterURLSet.add(url);
        }
    }

    /**
     * getInstance.
     * @return CacheManager
     */
    public static CacheManager getInstance() {
        // The first call builds the instance, and the constructor reads the properties then. Later
        // calls reuse that object until clearInstance is called.
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * clearInstance.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Provide the list of remote URL used for cache synchronization.
     * @return List<URLData> the list of URLData.
     */
    public List<URLData> getMasterURLList() {
        // Returns a copy, so callers can change the list without touching the shared set. The
        // order follows set iteration and is not defined.
        return new ArrayList<URLData>(masterURLSet);
    }


    /**
     * Get the package from cache.
     * @param remoteURL String
     * @param cacheOption String
     * @param pkgId String
     * @return HashMap
     */
    public HashMap<String, Object> getPackage(String remoteURL, String cacheOption, String pkgId) {
        logger.info("getPackage(): start to process getPackage() ......");
        // update the time stamp
        cacheInfo.updatePackageSynchTimestamp(remoteURL, pkgId);
        // check whether to process an on-demand package
        PackageAdminData pkgAdminData = getLoadedPackage(pkgId);
        // The package must already be cached: getLoadedPackage returns null for an unknown id, and
        // this call would then throw. The returned admin data is stamped with this server's
        // converted URL so the requester receives it with the source filled in.
        pkgAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
        // A SLAVE asking for a load-on-demand package gets only a two-entry map (admin data and
        // dependency cache) without content, so it stays a stub on the slave until loaded. Any
        // other requester gets the full per-package map held here.
        if (cacheOption.equals("SLAVE") &&
                pkgAdminData.isLoadOnDemand()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PACKAGE_INFO", pkgAdminData);
            map.put("DEPENDENCY", getDependencyCache(pkgId));
            return map;
        } else {
            // On the timing-out map this get goes through getAndTouch, so serving a full package
            // also postpones that package's timeout.
            HashMap<String, Object> pkgMap = getPackageCache().get(pkgId);
            logger.info("getPackage(): package is ready, sending it to CF ......");
            return pkgMap;
        }
    }

    /**
     * Get the package from cache.
     * @param pkgId String
     * @return HashMap
     */
    public HashMap<String, Object> getPackage(String pkgId) {
        // Unlike the three-argument form, this records no synchronization timestamp for any
        // remote. It only stamps the admin data with this server's converted URL and returns the
        // shared map, or null when the id is not cached.
        HashMap<String, Object> pkgMap = getPackageCache().get(pkgId);
        if (pkgMap != null) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgMap.get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
        }
        return pkgMap;
    }

    /**
     * getPackageCacheData.
     * @param pkgId String
     * @return PackageCacheData
     */
    public PackageCacheData getPackageCacheData(final String pkgId) {
        PackageCacheData remoteObject;
        try {
            // The whole per-package map is sealed with a secret key derived from the package's key
            // password, and the password is packed next to the sealed object in one serialized
            // Object array. Any failure along the way, such as no map or no password for the id,
            // is logged and rethrown as PackageCacheException.
            HashMap<String, Object> pkgCacheData = getPackageCache().get(pkgId);
            String password = getKeyPassword(pkgId);
            javax.crypto.SecretKey key = EncryptionHelper.generateSecretKey(password);
            SealedObject encPkgCacheData = EncryptionHelper.encryptObject(pkgCacheData, key);
            Object[] objArray = new Object[] {password, encPkgCacheData};
            byte[] dataByte = ServerUtility.convertObjectToByte(objArray);
            // create the CacheData object
            PackageCacheData.CacheData cacheData = new PackageCacheData.CacheData("Package");

            cacheData.setData(dataByte);
            // The bytes are not compressed here, so the uncompressed size is simply the serialized
            // length.
            cacheData.setUnCompressSize(dataByte.length);
            // create the PackageCacheData object
            remoteObject = new PackageCacheData(getLoadedPackage(pkgId));
            remoteObject.addCacheData(cacheData);
        } catch (Exception e) {
            logger.error("getPackageCacheData(): unable to get {}", pkgId, e);
            throw new PackageCacheException("CacheManager.getPackageCacheData()", e);
        }
        return remoteObject;
    }

    /**
     *
     * @param pkgId String
     * @param pkgCacheData HashMap
     */
    public void setCache(String pkgId, HashMap<String, Object> pkgCacheData) {
        // Replaces any existing entry wholesale. Unlike the synchronization path, no semaphore is
        // created and no admin data is adjusted, so the caller supplies a complete map.
        getPackageCache().put(pkgId, pkgCacheData);
    }

    /**
     * Remove the package from the package cache and release its semaphore.
     * @param pkgId
     */
    @SuppressWarnings("unchecked")
    public synchronized void unloadPackageCache(String pkgId) {
        // Prebuilt objects are cleared before the map entry is dropped. The semaphore is then
        // removed from the map and released once, which adds a permit so a thread blocked on
        // acquire can continue; a later createSemaphore starts a new one.
        PreBuiltObjectCache prebuiltObjCache = getPreBuiltObjectCache(pkgId);
        if (prebuiltObjCache != null) {
            prebuiltObjCache.clearPrebuiltObject();
        }
        getPackageCache().remove(pkgId);
        Semaphore sem = semaphoreMap.remove(pkgId);
        logger.info("Semaphore is removed for package = {}", pkgId);
        // release the semaphore
        if (sem != null) {
            sem.release();
        }
    }

    /**
     * This method unloads the package cache and purges the package data.
     * @param pkgId
     */
    public synchronized void unloadPackage(String pkgId) {
        // Besides dropping the cache entry, the package is purged through the data manager. On
        // LOCAL or MASTER the test code map is reloaded as well. Both failures are only logged, so
        // the cache entry is gone even when a later step fails.
        unloadPackageCache(pkgId);
        try {
            CacheServiceHandler.getDataManager().purgePackage(pkgId);
        } catch (Exception e) {
            logger.error("unloadPackage(): unable to unload package {}", pkgId, e);
        }
        // Slaves skip this reload and receive the test code map from a remote through
        // synchTestCodeMap instead.
        if (ServerProperties.getCacheOption().equals("LOCAL") ||
                ServerProperties.getCacheOption().equals("MASTER")) {
            try {
            	getTestCodeMap().reloadCache();
            } catch (Exception e) {
                logger.error("unloadPackage(): unable to reload test code map", e);
            }
        }
    }

    /**
     * This method removes the package based on the least used time.
     */
    @SuppressWarnings("unchecked")
    public synchronized void unloadPackageLeastUsed() {
        // Evicts one package, chosen by map type. The timing-out map removes its oldest-touched
        // loaded entry, and this method only clears that entry's prebuilt objects. A plain map
        // picks the loaded load-on-demand package with the smallest last access timestamp and
        // sends it through unloadPackageOnDemand, which keeps its admin and dependency entries as
        // a stub.
        Map<String, HashMap<String, Object>> packageMap = getPackageCache();
        if (packageMap instanceof TimeoutPackageCache) {
            HashMap<String, Object> pkgCacheData = ((TimeoutPackageCache<String, HashMap<String, Object>>)packageMap).removeLeastUsed();
            if (pkgCacheData != null) {
                PreBuiltObjectCache prebuiltObjCache = (PreBuiltObjectCache)pkgCacheData.get("PRE_BUILT_OBJECT");
                if (prebuiltObjCache != null) {
                    prebuiltObjCache.clearPrebuiltObject();
                }
            }
        } else {
            // Keyed by timestamp, so packages with the same last access time collapse into one
            // entry and the one iterated last wins. firstEntry gives the oldest: from A at 100 and
            // B at 50, B is unloaded. With no loaded on-demand packages the map stays empty and
            // nothing is unloaded.
            TreeMap<Long, String> lastAccessMap = new TreeMap<Long, String>();
            for (String pkgId : packageMap.keySet()) {
                HashMap<String, Object> pkgCacheData = packageMap.get(pkgId);
                PackageAdminData packageAdmin = (PackageAdminData)pkgCacheData.get("PACKAGE_INFO");
                if (packageAdmin.isPackageLoaded() &&
                        packageAdmin.isLoadOnDemand()) {
                    lastAccessMap.put(packageAdmin.getLastAccessTimestamp(), pkgId);
                }
            }
            // remove the packages based on the least used
            if (lastAccessMap.size() > 0) {
                unloadPackageOnDemand(lastAccessMap.firstEntry().getValue());
            }
        }
    }

    /**
     * This method unload a load-on-demand package.
     * @param pkgId String
     */
    @SuppressWarnings("unchecked")
    public synchronized void unloadPackageOnDemand(String pkgId) {
        logger.info("Unloading load-on-demand package {}", pkgId);
        // Turns a loaded on-demand package back into a stub. Content, prebuilt objects and the
        // semaphore go, and PACKAGE_INFO plus the dependency cache are put back so the package is
        // still listed but unloaded. Finally the content is purged and a new semaphore is created,
        // because unloadPackageCache removed the old one. An id that is not cached is ignored.
        HashMap<String, Object> pkgCacheData = getPackageCache().get(pkgId);
        if (pkgCacheData != null) {
            // get the package admin data
            PackageAdminData packageAdminData = (PackageAdminData)pkgCacheData.get("PACKAGE_INFO");
            // save other objects
            DependencyCache dependencyObj = (DependencyCache)pkgCacheData.get("DEPENDENCY");
            PreBuiltObjectCache prebuiltObjCache = (PreBuiltObjectCache)pkgCacheData.get("PRE_BUILT_OBJECT");
            // clear the prebuilt object
            if (prebuiltObjCache != null) {
                prebuiltObjCache.clearPrebuiltObject();
            }
            // reset loaded timestamp and last access timestamp so that the package will be loaded on the next access.
            packageAdminData.setLoadedOnDemandTimestamp(0L);
            packageAdminData.resetLastAccessTimestamp();
            // These flags are set on the same admin object that is put back below, so
            // getLoadedPackages and getLoadedPackageLastAccess report the package as unloaded with
            // a reset access time.
            packageAdminData.setPackageLoaded(false);
            // unload the package cache
            unloadPackageCache(pkgId);
            // keep the Cache
            putCache(pkgId, "PACKAGE_INFO", packageAdminData);
            // The dependency cache is restored only for load-on-demand packages. Any other package
            // loses its DEPENDENCY entry here.
            if (packageAdminData.isLoadOnDemand()) {
                putCache(pkgId, "DEPENDENCY", dependencyObj);
            }
            // remove the package content cache
            CacheServiceHandler.getDataManager().purgePackageContent(pkgId);
            // create the semaphore
            createSemaphore(pkgId);
            logger.info("The load-on-demand package {} is unloaded", pkgId);
        }
    }

    /**
     * getConnectedInstanceList.
     * @return List<String>
     */
    public List<String> getConnectedInstanceList() {
        // Keys are the remote URLs that isAllowSynchronize matched to this instance. Both branches
        // return a new list, so callers may change it freely.
        if (connectedInstanceMap.size() > 0) {
            return new ArrayList<String>(connectedInstanceMap.keySet());
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * putCache.
     * @param pkgId String
     * @param data Cacheable
     */
    public void putCache(String pkgId, Cacheable data) {
        // Stores the object under its own identifier, so two Cacheables with the same identifier
        // overwrite each other within a package.
        putCache(pkgId, data.getIdentifier(), data);
    }

    /**
     * <p>putCache.</p>
     *
     * @param pkgId a {@link java.lang.String} object.
     * @param cacheObjId a {@link java.lang.String} object.
     * @param data a {@link java.lang.Object} object.
     */
    @SuppressWarnings("unchecked")
    public void putCache(String pkgId, String cacheObjId, Object data) {
        // Creates the per-package map on first use, so a put for an unknown id creates a stub
        // entry with only this one object. On the timing-out map the get here also counts as an
        // access and postpones the timeout.
        HashMap<String, Object> pkgMatp = getPackageCache().get(pkgId);
        if (pkgMatp == null) {
            pkgMatp = new HashMap<String, Object>();
            getPackageCache().put(pkgId, pkgMatp);
        }
        pkgMatp.put(cacheObjId, data);
    }

    /**
     * getLoadedPackages.
     * @return List<PackageAdminData>
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	public List<PackageAdminData> getLoadedPackages() {
        // Lists every cached entry, whether or not its content is loaded, and stamps each with
        // this server's URL. Each per-package map must hold PACKAGE_INFO, or the call on the admin
        // data fails. The result is sorted by package id.
        List<PackageAdminData> pkgList = new ArrayList<PackageAdminData>();
        Collection<HashMap<String, Object>> data = getPackageCache().values();
        for (HashMap<String, Object>  pkgCache : data) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
            pkgList.add(pkgAdminData);
        }
        if (pkgList.size() > 0) {
            // Package ids are compared as plain strings, so PKG10 sorts before PKG9.
            Collections.sort(pkgList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return comparePkgIds((PackageAdminData)o1, (PackageAdminData)o2);
                }

                int comparePkgIds(PackageAdminData data1, PackageAdminData data2) {
                    return data1.getPkgId().compareTo(data2.getPkgId());
                }
            });
        }
        return pkgList;
    }

    /**
     * getLoadedPackageLastAccess.
     * @return Map<String, Long>
     */
    @SuppressWarnings("unchecked")
    public Map<String, Long> getLoadedPackageLastAccess() {
        // Only load-on-demand packages are reported. getMasterStatus sends this map to the masters
        // inside the allow-synchronize request, and there isAllowSynchronize merges newer times.
        List<PackageAdminData> pkgList = new ArrayList<PackageAdminData>();
        Collection<HashMap<String, Object>> data = getPackageCache().values();
        for (HashMap<String, Object>  pkgCache : data) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
            pkgList.add(pkgAdminData);
        }
        Map<String, Long> lastAccessMap = new HashMap<String, Long>();
        for (PackageAdminData pkgAdminData : pkgList) {
            if (pkgAdminData.isLoadOnDemand()) {
                lastAccessMap.put(pkgAdminData.getPkgId(), pkgAdminData.getLastAccessTimestamp());
            }
        }
        return lastAccessMap;
    }

    /**
     * getLoadedProgram.
     * @return List<String>
     */
    public List<String> getLoadedProgram() {
        // Several packages can share a program code; the set keeps each code once. The order of
        // the returned list is not defined.
        Set<String> programList = new HashSet<String>();
        List<PackageAdminData> pkgList = getLoadedPackages();
        for (PackageAdminData packageAdminData : pkgList) {
            programList.add(packageAdminData.getProgramSystemCode());
        }
        return new ArrayList<String>(programList);
    }

    /**
     * getLoadedProgramAdminData.
     * @return Map<String, ArrayList<PackageAdminData>>
     */
    public Map<String, ArrayList<PackageAdminData>> getLoadedProgramAdminData() {
        // Groups packages by program code. Each list keeps the package-id order produced by
        // getLoadedPackages, and the same admin objects are shared with the cache, so flags set on
        // them later (as in checkProgramSpecificData) apply to the cached data.
        Map<String, ArrayList<PackageAdminData>> programDataMap = new HashMap<String, ArrayList<PackageAdminData>>();
        List<PackageAdminData> pkgList = getLoadedPackages();
        for (PackageAdminData packageAdminData : pkgList) {
            ArrayList<PackageAdminData> adminDataList = programDataMap.get(packageAdminData.getProgramSystemCode());
            if (adminDataList == null) {
                adminDataList = new ArrayList<PackageAdminData>();
                programDataMap.put(packageAdminData.getProgramSystemCode(), adminDataList);
            }
            adminDataList.add(packageAdminData);
        }
        return programDataMap;
    }

    /**
     * getAIDIProgramCodeList.
     * @return List<String>
     */
    public List<String> getAIDIProgramCodeList() {
        // Only the AI flag is checked here, while getAidiPackages also accepts DI and IM packages.
        Set<String> programList = new HashSet<String>();
        List<PackageAdminData> pkgList = getLoadedPackages();
        for (PackageAdminData pkgAdminData : pkgList) {
            if (pkgAdminData.isAI()) {
                programList.add(pkgAdminData.getProgramSystemCode());
            }
        }
        return new ArrayList<String>(programList);
    }

    /**
     * Get program list for form exclusion
     * <p>
     * This method excludes the package name containing DEMO.
     * </p>
     * @return List<String>
     */
    public List<String> getFormExclusionProgramCodeList() {
        // Package ids containing DEMO in upper case are left out: DEMO_A is skipped, while demo_a
        // is kept when its form exclusion flag is set.
        Set<String> programList = new HashSet<String>();
        List<PackageAdminData> pkgList = getLoadedPackages();
        for (PackageAdminData pkgAdminData : pkgList) {
            if (!pkgAdminData.getPkgId().contains("DEMO") &&
                    pkgAdminData.isFormExclusionSupported()) {
                programList.add(pkgAdminData.getProgramSystemCode());
            }
        }
        return new ArrayList<String>(programList);
    }

    /**
     * Get program list for program specific screen
     * @return List<String>
     */
    public List<String> getScreenProgramCodeList() {
        // The screen flag is set on packages by checkProgramSpecificData when their program code
        // is listed in the screen program property.
        Set<String> programList = new HashSet<String>();
        List<PackageAdminData> pkgList = getLoadedPackages();
        for (PackageAdminData pkgAdminData : pkgList) {
            if (pkgAdminData.isProgramScreenSupported()) {
                programList.add(pkgAdminData.getProgramSystemCode());
            }
        }
        return new ArrayList<String>(programList);
    }

    /**
     * getLoadedProgramURL.
     * @return Map<URLData, HashSet<String>>
     */
    public Map<URLData, HashSet<String>> getLoadedProgramURL() {
        // Groups program codes by the URLData each package reports, so URLData equality decides
        // which packages share a group.
        Map<URLData, HashSet<String>> programURLMap = new HashMap<URLData, HashSet<String>>();
        List<PackageAdminData> pkgList = getLoadedPackages();
        for (PackageAdminData packageAdminData : pkgList) {
            HashSet<String> programList = programURLMap.get(packageAdminData.getURL());
            if (programList == null) {
                programList = new HashSet<String>();
                programURLMap.put(packageAdminData.getURL(), programList);
            }
            programList.add(packageAdminData.getProgramSystemCode());
        }
        return programURLMap;
    }

    // find out the AIDI packages, get the most recent loaded one for each program
    /**
     * Get the latest AIDI packages
     * @return List<PackageAdminData>
     */
    @SuppressWarnings("unchecked")
    private List<PackageAdminData> getAidiPackages() {
        // Keeps one package per program: the AI, DI or IM package with the largest loaded
        // timestamp. If program P has packages loaded at 100 and 200, the one at 200 remains; on a
        // tie the first one met stays, because the comparison is strict.
        Map<String, PackageAdminData> aidiPkgMap = new HashMap<String, PackageAdminData>();
        Collection<HashMap<String, Object>> data = getPackageCache().values();
        // go through all packages
        for (HashMap<String, Object>  pkgCache : data) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
            if (pkgAdminData.isAI() || pkgAdminData.isDI() || pkgAdminData.isIM()) {
                PackageAdminData aidiPkg = aidiPkgMap.get(pkgAdminData.getProgramSystemCode());
                // check whether it is the latest one
                if (aidiPkg == null ||
                        aidiPkg.getLoadedTimestamp() < pkgAdminData.getLoadedTimestamp()) {
                    aidiPkgMap.put(pkgAdminData.getProgramSystemCode(), pkgAdminData);
                }
            }
        }
        return new ArrayList<PackageAdminData>(aidiPkgMap.values());
    }

    /**
     * Get the latest ECT form exclusion packages
     * <p>
     * This method excludes the package name containing DEMO.
     * </p>
     * @return List<PackageAdminData>
     */
    @SuppressWarnings("unchecked")
    private List<PackageAdminData> getFormExclusionPackages() {
        // Same newest-per-program selection as getAidiPackages, limited to packages that support
        // form exclusion and whose id does not contain DEMO.
        Map<String, PackageAdminData> formExclusionPkgMap = new HashMap<String, PackageAdminData>();
        Collection<HashMap<String, Object>> data = getPackageCache().values();
        // go through all packages
        for (HashMap<String, Object>  pkgCache : data) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
            if (!pkgAdminData.getPkgId().contains("DEMO") && pkgAdminData.isFormExclusionSupported()) {
                PackageAdminData formExclusionPkg = formExclusionPkgMap.get(pkgAdminData.getProgramSystemCode());
                // check whether it is the latest one
                if (formExclusionPkg == null ||
                        formExclusionPkg.getLoadedTimestamp() < pkgAdminData.getLoadedTimestamp()) {
                    formExclusionPkgMap.put(pkgAdminData.getProgramSystemCode(), pkgAdminData);
                }
            }
        }
        return new ArrayList<PackageAdminData>(formExclusionPkgMap.values());
    }

    /**
     * Get the latest program specific screen packages
     * @return List<PackageAdminData>
     */
    @SuppressWarnings("unchecked")
    private List<PackageAdminData> getProgramScreenPackages() {
        // Same newest-per-program selection, limited to packages flagged for program-specific
        // screens.
        Map<String, PackageAdminData> programScreenPkgMap = new HashMap<String, PackageAdminData>();
        Collection<HashMap<String, Object>> data = getPackageCache().values();
        // go through all packages
        for (HashMap<String, Object>  pkgCache : data) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
            if (pkgAdminData.isProgramScreenSupported()) {
                PackageAdminData programScreenPkg = programScreenPkgMap.get(pkgAdminData.getProgramSystemCode());
                // check whether it is the latest one
                if (programScreenPkg == null ||
                        programScreenPkg.getLoadedTimestamp() < pkgAdminData.getLoadedTimestamp()) {
                    programScreenPkgMap.put(pkgAdminData.getProgramSystemCode(), pkgAdminData);
                }
            }
        }
        return new ArrayList<PackageAdminData>(programScreenPkgMap.values());
    }

    /**
     * getLoadedPackageNumber.
     * @return int
     */
    public int getLoadedPackageNumber() {
        // Counts every entry, stubs of unloaded on-demand packages included.
        return getPackageCache().size();
    }

    /**
     * Serving-side answer to a GetLoadedPackages request. Besides returning the list, it records
     * for the requester a verify time per package and, for every admin code, test configuration
     * and eSKM verify times.
     */
    public List<PackageAdminData> getLoadedPackages(String remoteURL) {
        List<PackageAdminData> pkgList = getLoadedPackages();
        for (PackageAdminData packageAdminData : pkgList) {
            packageAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
            cacheInfo.updatePackageVerifyTimestamp(remoteURL, packageAdminData.getPkgId());
            List<String> adminList = packageAdminData.getAdminCodeList();
            for (String adminCode : adminList) {
                cacheInfo.updateTestConfigVerifyTimestamp(remoteURL, packageAdminData.getPkgId(), adminCode);
                cacheInfo.updateSKMVerifyTimestamp(remoteURL, packageAdminData.getPkgId(), adminCode);
            }
        }
        return pkgList;
    }

    /**
     * Use this method to get the PackageAdminData. This method does not update the last access time.
     * @param pkgId
     * @return PackageAdminData, or null if the package is not cached
     */
    @Override
    @SuppressWarnings("unchecked")
    public PackageAdminData getLoadedPackage(String pkgId) {
        // On the timing-out map, getRaw bypasses getAndTouch, so looking up admin data does not
        // postpone the package's timeout.
        HashMap<String, Object> pkgMap = null;
        Map<String, HashMap<String, Object>> packageCache = getPackageCache();
        if (packageCache instanceof TimeoutPackageCache) {
            pkgMap = ((TimeoutPackageCache<String, HashMap<String, Object>>)packageCache).getRaw(pkgId);
        } else {
            pkgMap = packageCache.get(pkgId);
        }
        if (pkgMap != null) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgMap.get("PACKAGE_INFO");
            pkgAdminData.setSourceInstanceURL(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
            return pkgAdminData;
        }
        return null;
    }

    /**
     * Get the Semaphore
    * @param pkgId
    * @return
    */
    public Semaphore getSemaphore(String pkgId) {
        // Returns null for a package without a semaphore, for example after unloadPackageCache and
        // before the next createSemaphore.
        return semaphoreMap.get(pkgId);
    }

    /**
     * Create the Semaphore
    * @param pkgId
    */
    public void createSemaphore(String pkgId) {
        // An existing semaphore is kept, so threads already waiting on it are not moved to a new
        // one. A new semaphore allows one holder at a time and grants it in arrival order.
        if (semaphoreMap.get(pkgId) == null) {
            semaphoreMap.put(pkgId, new Semaphore(1, true));
            logger.info("Semaphore is created for package = {}", pkgId);
        }
    }

    /**
     * This method checks whether the package admin data is updated. If it is, then this method replaces
     * the cached package admin data, keeping the loaded flag, last access timestamp and key password.
     * @param newPkgData
     */
    @SuppressWarnings("unchecked")
    public void updatePackageAdminData(PackageAdminData newPkgData) {
        // get the current local data
        PackageAdminData currPkgData = getLoadedPackage(newPkgData.getPkgId());
        // compare the package loaded timestamp
        boolean isPackageDiff = currPkgData != null &&
                newPkgData.getLoadedTimestamp() > currPkgData.getLoadedTimestamp();
        // compare the admin test config/score timestamp
        boolean isTestConfigDiff = currPkgData == null ||
        		diffAdminLists(newPkgData.getAdminList(), currPkgData.getAdminList()).get(TEST_CONFIG).size() > 0;
        // A package with no local entry counts as changed for test config and score. The update
        // below then finds no map for it and does nothing. The diff is computed once for each
        // category.
        boolean isScoreDiff = currPkgData == null ||
        		diffAdminLists(newPkgData.getAdminList(), currPkgData.getAdminList()).get(SCORE).size() > 0;
        logger.info("updatePackageAdminData(): isPackageDiff = {}, isTestConfigDiff = {}, isScoreDiff = {}", isPackageDiff, isTestConfigDiff, isScoreDiff);
        // For example, a new loaded timestamp of 200 against a current 100 sets isPackageDiff.
        // Equal timestamps with one admin whose test config timestamp changed set only
        // isTestConfigDiff. Any of the three leads to a replacement.
        if (isPackageDiff || isTestConfigDiff || isScoreDiff) {
            HashMap<String, Object> pkgMap = null;
            Map<String, HashMap<String, Object>> packageCache = getPackageCache();
            if (packageCache instanceof TimeoutPackageCache) {
                pkgMap = ((TimeoutPackageCache<String, HashMap<String, Object>>)packageCache).getRaw(newPkgData.getPkgId());
            } else {
                pkgMap = packageCache.get(newPkgData.getPkgId());
            }
            if (pkgMap != null) {
                // The incoming object replaces the cached one, so the state this server tracks
                // itself (loaded flag, last access and key password) is copied over first.
                // Otherwise a loaded package would appear unloaded and lose its password.
                newPkgData.setPackageLoaded(currPkgData.isPackageLoaded());
                newPkgData.setLastAccessTimestamp(currPkgData.getLastAccessTimestamp());
                newPkgData.setKeyPassword(currPkgData.getKeyPassword());
                pkgMap.put("PACKAGE_INFO", newPkgData);
                logger.info("updatePackageAdminData(): package admin data is updated. {}", newPkgData.getLogText());
            }
        }
    }

    /**
     * Group the package admin data by program, each group sorted by package id.
     * @return
     */
    @SuppressWarnings("unchecked")
    public TreeMap<String, ArrayList<PackageAdminData>> getPackageAdminDataGroupByProgram() {
        // A TreeMap orders the groups by program code, and each group is then sorted by package
        // id. The result has a fixed order for display, unlike the HashMap from
        // getLoadedProgramAdminData.
        TreeMap<String, ArrayList<PackageAdminData>> packageAdminMap = new TreeMap<String, ArrayList<PackageAdminData>>();
        Collection<HashMap<String, Object>> packageCache = getPackageCache().values();
        for (HashMap<String, Object> pkgMap :  packageCache) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgMap.get("PACKAGE_INFO");
            ArrayList<PackageAdminData> pkgAdminDataList = packageAdminMap.get(pkgAdminData.getProgramSystemCode());
            if (pkgAdminDataList == null) {
                pkgAdminDataList = new ArrayList<PackageAdminData>();
                packageAdminMap.put(pkgAdminData.getProgramSystemCode(), pkgAdminDataList);
            }
            pkgAdminDataList.add(pkgAdminData);
        }
        // sort the package with the package id
        Collection<ArrayList<PackageAdminData>> orderedData = packageAdminMap.values();
        for (ArrayList<PackageAdminData> packageAdminList : orderedData) {
            Collections.sort(packageAdminList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return comparePkgIds((PackageAdminData)o1, (PackageAdminData)o2);
                }

                int comparePkgIds(PackageAdminData pid1, PackageAdminData pid2) {
                    return pid1.getPkgId().compareTo(pid2.getPkgId());
                }
            });
        }
        return packageAdminMap;
    }

    /**
     *
     * @param pkgId String
     * @param pkgCache HashMap
     * @param sourceInstanceURL String
     * @param loadOnDemandTimestamp long
     *
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setPackage(String pkgId, HashMap<String, Object> pkgCache, String sourceInstanceURL, long loadOnDemandTimestamp)
        throws Exception {
        // add the pkg into the map
        getPackageCache().put(pkgId, pkgCache);
        // get the PackageAdminData
        PackageAdminData pkgAdminData = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
        // The map is already stored above. A SLAVE then rewrites the package's instance URL to a
        // matching configured remote URL before any content is fetched.
        if (ServerProperties.getCacheOption().equals("SLAVE")) {
            setRemoteURL(pkgAdminData);
        }
        //purge stale package content
        CacheServiceHandler.getDataManager().purgePackageContent(pkgId);
        // A map carrying PACKAGE has real content. When content is not read from files, it is
        // pulled from the remote cache server and installed in place of the stale content purged
        // just above; with load-from-file set, nothing is loaded here.
        if (pkgCache.get("PACKAGE") != null) {
            // load the content if "load from file" is not specified
            if (!ServerProperties.isLoadContentFromFile()) {
                Map contentMap =
                    CacheServiceHandler.getDataManager().loadPackageFromRemoteCacheServer(pkgId);
                CacheServiceHandler.getDataManager().setPackageContentCache(pkgId, contentMap);
            }
        }
        // determine the action depending on the package content is loaded
        if (pkgCache.get("PACKAGE") == null) {
            // A map without PACKAGE is a stub, like the one getPackage serves to slaves for
            // on-demand packages, so it is marked unloaded with its access time reset.
            pkgAdminData.setPackageLoaded(false);
            pkgAdminData.resetLastAccessTimestamp();
        } else {
            // For a slave's on-demand package, the caller's timestamp becomes the local on-demand
            // load time. The same timestamp goes to the master with sourceInstanceURL.
            // doCacheSynchronization passes the current time here.
            if (pkgAdminData.isLoadOnDemand() &&
                        ServerProperties.getCacheOption().equals("SLAVE")) {
                pkgAdminData.setLoadedOnDemandTimestamp(loadOnDemandTimestamp);
                // set the last access time stamp on the master for the on-demand package
                SetPackageLastAccessTimestamp lastAccess = new SetPackageLastAccessTimestamp(pkgId, true, sourceInstanceURL, loadOnDemandTimestamp);
                ServerUtility.sendRequestCFSession(lastAccess);
            }
        }
    }

    /**
     * setRemoteURL.
     * @param pkgAdminData PackageAdminData
     */
    public void setRemoteURL(PackageAdminData pkgAdminData) {
        // An instance URL equal to one configured entry is kept. Otherwise each configured entry
        // is split on commas, and the first entry with a part whose convertHostURL form contains
        // the converted source URL replaces the instance URL. The whole comma-separated entry is
        // used, not just the matching part. When nothing matches, the instance URL stays as it
        // was.
        List<String> masterURLList = ServerProperties.getRemoteCacheURL();
        // the instance stays as the original one if it is registered to the properties
        if (new HashSet<String>(masterURLList).contains(pkgAdminData.getInstanceURL())) {
            return;
        }
        String sourceServer = ServerUtility.convertHostURL(pkgAdminData.getSourceInstanceURL());
        for (String url : masterURLList) {
            String[] urlArray = url.split(",");
            for (String url2 : urlArray) {
                String server = ServerUtility.convertHostURL(url2);
                if (server.contains(sourceServer)) {
                    logger.info("Instance URL = {} is replaced by {}", pkgAdminData.getInstanceURL(), url);
                    // replace the instance URL
                    pkgAdminData.setInstanceURL(url);
                    return;
                }
            }
        }
    }

    /**
     * This method determines whether synchronization is allowed.
     *
     * @param remoteURL String is for registering this slave to the masters.
     * @param urlList List<String>
     * @param lastAccessInfo Map<String, Long> is used to update the lastaccess timestamp of the cached packages.
     * @return boolean
     */
    public boolean isAllowSynchronize(String remoteURL, List<String> urlList, Map<String, Long> lastAccessInfo) {
        // for master
        if (remoteURL != null) {
            // A MASTER receiving a request from a remote starts the initial load process for that
            // requester through CacheLoader.
            if (ServerProperties.getCacheOption().equals("MASTER")) {
                CacheLoader.getInstance().initialLoadPackageProcess(remoteURL);
            }
            // A requester is recorded as connected when a comma-separated part of one of its
            // listed URLs resolves, through ServerUtility.getInstance, to the same instance as
            // this server. Only the first matching entry is stored, as its full comma list, which
            // redirectConnectedSlaves later splits to find the first master.
            if (urlList != null && urlList.size() > 0) {
                String targetLocalInstance = ServerUtility.getInstance(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
                for (String url : urlList) {
                    String[] urlArray = url.split(",");
                    boolean connected = false;
                    for (String url2 : urlArray) {
                        String sourceLocalInstance = ServerUtility.getInstance(url2);
                        if (sourceLocalInstance.equals(targetLocalInstance)) {
                            connected = true;
                            break;
                        }
                    }
                    if (connected) {
                        connectedInstanceMap.put(remoteURL, url);
                        logger.info("Connection data is added: remoteURL = {}, urlList = {}", remoteURL, url);
                        break;
                    }
                }
            }
        }
        // Every URL the requester lists is added as a synchronization source, even when remoteURL
        // is null.
        if (urlList != null) {
            // register the master to the slave
            for (String url : urlList) {
                URLData urlData = new URLData(url);
                masterURLSet.add(urlData);
            }
        }
        // Last access times are merged only while synchronization is allowed, and only newer ones.
        // With local 100 and incoming 150, the value 150 is recorded in cacheInfo and also on the
        // package itself, unless cacheInfo counts that package's contents as loaded.
        if (lastAccessInfo != null && cacheInfo.isAllowSynchronize()) {
            for (String pkgId : lastAccessInfo.keySet()) {
                PackageAdminData pkgAdminData = getLoadedPackage(pkgId);
                if (pkgAdminData != null) {
                    long lastAccessTimestamp = lastAccessInfo.get(pkgId);
                    if (pkgAdminData.getLastAccessTimestamp() < lastAccessTimestamp) {
                        cacheInfo.updatePackageLastAccessTimestamp(remoteURL, pkgId, lastAccessTimestamp);
                        // set the last access time to the package data so that the transfer to other site will incorporate this new data
                        // if the package is on-demand and if contents are loaded, do not set it, keep the old last-access time
                        // so that the local slave can decide whether it is necessary to unload the package
                        if (cacheInfo.getPackageContentsLoadedCount(pkgAdminData) == 0) {
                            pkgAdminData.setLastAccessTimestamp(lastAccessTimestamp);
                        }
                    }
                }
            }
        }
        // Tells the requester whether it may synchronize now. A backup master clears this flag
        // while it runs its own synchronization pass.
        return cacheInfo.isAllowSynchronize();
    }

    /**
     * setAllowSynchronize.
     * @param allow boolean
     * @param source String
     */
    public void setAllowSynchronize(boolean allow, String source) {
        logger.info("Allow Synchronization = {}; source = {}", allow, source);
        cacheInfo.setAllowSynchronize(allow);
    }

    /**
     * getCacheSourceMessage.
     * @return String
     */
    public String getCacheSourceMessage() {
        return cacheInfo.getCacheSourceMessage();
    }

    /**
     * setCacheSourceMessage.
     * @param message String
     */
    public void setCacheSourceMessage(String message) {
        cacheInfo.setCacheSourceMessage(message);
    }

    /**
     * This method is for a slave server to get the package from the remote cache server.
     * @return Map<URLData, Boolean> - the remote URL and its status.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<URLData, Boolean> doCacheSynchronization() {
        // getMasterStatus gives one allow flag per remote. Throughout this method a null or false
        // flag means that remote is unavailable, and the method returns at once unless at least
        // one flag is true.
        Map<URLData, Boolean> status = getMasterStatus();
        try {
            // check the availability of at least one remote packages
            boolean hasRemotePackages = false;
            for (Boolean packageLoaded : status.values()) {
                if (packageLoaded != null && packageLoaded.booleanValue()) {
                    hasRemotePackages = true;
                    break;
                }
            }
            if (!hasRemotePackages) {
                return status;
            }
            // redirect the connected slaves to this backup master
            if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
                // A backup master with an available remote first tries to send its connected
                // slaves back to their first master.
                redirectConnectedSlaves();
            }
            String localInstanceURL = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
            // get all the master loaded package admin data
            Map<String, PackageAdminData> remoteMap = new HashMap<String, PackageAdminData>();
            Set<URLData> remoteURLSet = status.keySet();
            // for each remote url, get all of its loaded package
            for (URLData url : remoteURLSet) {
                // Packages from all available remotes are merged by id, keeping the copy with the
                // larger loaded timestamp. If remote R1 has P at 100 and R2 has P at 150, R2's
                // copy is used.
                if (status.get(url) != null && status.get(url)) {
                    // get the LoadedPackages from the remote URL
                    GetLoadedPackages requestLoadedPkgs = new GetLoadedPackages(localInstanceURL);
                    requestLoadedPkgs.setRemoteURL(url);
                    List<PackageAdminData> remotePackages = (List<PackageAdminData>)ServerUtility.sendRequestCFSession(requestLoadedPkgs);
                    // consolidate all these master multiple packages which have most current updates
                    for (PackageAdminData pkgData : remotePackages) {
                        PackageAdminData value = remoteMap.get(pkgData.getPkgId());
                        if (value == null ||
                                value.getLoadedTimestamp() < pkgData.getLoadedTimestamp()) {
                            remoteMap.put(pkgData.getPkgId(), pkgData);
                        }
                    }
                }
            }
            // compare with the local
            if (remoteMap.size() > 0) {
                if (ServerProperties.isProduction()) {
                    logger.info("PACKAGE CACHE: {}", PackageAdminData.getLogTitle());
                }
                // Collects each part of the remote instance URLs. The parts feed the cache source
                // message built after the loop.
                HashSet<String> instanceSet = new HashSet<String>();
                for (PackageAdminData remotePkgAdminData : remoteMap.values()) {
                    // get the current package admin
                    PackageAdminData localPkgAdminData = getLoadedPackage(remotePkgAdminData.getPkgId());
                    if (ServerProperties.isProduction()) {
                        logger.info("PACKAGE CACHE: local package - {}", (localPkgAdminData == null ? "null" : localPkgAdminData.getLogText()));
                        logger.info("PACKAGE CACHE: remote package - {}", remotePkgAdminData.getLogText());
                    } else {
                        logger.info("PACKAGE CACHE: local package - {}", localPkgAdminData);
                        logger.info("PACKAGE CACHE: remote package - {}", remotePkgAdminData);
                    }
                    // convert the master URL if it is defined as a slave to the master
                    if (ServerProperties.getCacheOption().equals("SLAVE")) {
                        setRemoteURL(remotePkgAdminData);
                    }
                    // collect the master url
                    if (remotePkgAdminData.getInstanceURL() != null) {
                        // A comma-separated instance URL contributes each of its parts separately.
                        String[] masterArray = remotePkgAdminData.getInstanceURL().split(",");
                        for (String summaryMaster : masterArray) {
                            instanceSet.add(summaryMaster);
                        }
                    }
                    // backup master keeps the remote package admin data
                    if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
                        // in order not to lose the last access timestamp, always use the local timestamp
                        if (localPkgAdminData != null) {
                            // The remote admin data is stored on the backup master, but it carries
                            // this server's last access timestamp so that access recorded locally
                            // is kept.
                            remotePkgAdminData.resetLastAccessTimestamp();
                            remotePkgAdminData.setLastAccessTimestamp(localPkgAdminData.getLastAccessTimestamp());
                        }
                        putCache(remotePkgAdminData.getPkgId(), "PACKAGE_INFO", remotePkgAdminData);
                    }
                    // create the semaphore if it is new
                    if (localPkgAdminData == null) {
                        // A package new to this server gets its semaphore before its content is
                        // fetched, so the semaphore exists once setPackage installs the package.
                        createSemaphore(remotePkgAdminData.getPkgId());
                    }
                    // A new package, or one whose loaded timestamp differs in either direction, is
                    // fetched whole, and continue skips the admin, block form and score comparison
                    // below. A package with equal timestamps is kept and only its parts are
                    // compared.
                    if (localPkgAdminData == null ||
                            remotePkgAdminData.getLoadedTimestamp() != localPkgAdminData.getLoadedTimestamp()) {
                        // get the package from master
                        GetPackage reqAdmin = new GetPackage(localInstanceURL, ServerProperties.getCacheOption(), remotePkgAdminData.getPkgId());
                        // The request goes to the URL the remote admin data reports, which
                        // setRemoteURL may have rewritten just above on a slave.
                        reqAdmin.setRemoteURL(remotePkgAdminData.getURL());
                        HashMap<String, Object> pkgCache = (HashMap<String, Object>)ServerUtility.sendRequestCFSession(reqAdmin);
                        if (ServerProperties.getCacheOption().equals("SLAVE")) {
                            PackageAdminData packageAdmin = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
                        }
                        // The current time becomes the on-demand load time. For a slave's
                        // on-demand package, setPackage also reports that time back to the master.
                        setPackage(remotePkgAdminData.getPkgId(), pkgCache, localInstanceURL, System.currentTimeMillis());
                        // replace the admin in MST packages
                        if (remotePkgAdminData.getPkgStructure().equals("MST")) {
                            // MST packages also need their ACDs. They are fetched for all admin
                            // codes in one request and loaded into AdminCacheManager.
                            List<String> adminCodeList = remotePkgAdminData.getAdminCodeList();
                            // get the ACD objects only for this time
                            GetAdminData reqAcd = new GetAdminData(localInstanceURL, remotePkgAdminData.getPkgId(), adminCodeList);
                            List<AdminControlDef> acdList = (List<AdminControlDef>)ServerUtility.sendRequestCFSession(reqAcd);
                            AdminCacheManager.getInstance().loadACD(acdList);
                        }
                        // Every fully fetched package also gets its MD5 checksums installed in the
                        // data manager. The log line shows only the number of checksums, or null.
                        GetPkgChecksumResponse pkgChecksumResponse =
                                (GetPkgChecksumResponse)ServerUtility.sendRequestCFSession(new GetPkgChecksumInstruction(remotePkgAdminData.getPkgId()));
                        logger.info("MD5: MD5 checksum return from master, package = {}, MD5 = {}", pkgChecksumResponse.getPkgCode(), pkgChecksumResponse.getChecksums() == null ? "null" : ("size " + pkgChecksumResponse.getChecksums().size()));
                        CacheServiceHandler.getDataManager().setMD5checksums(remotePkgAdminData.getPkgId(), pkgChecksumResponse.getChecksums());
                        logger.info("PACKAGE CACHE: Package {} MD5 checksum is updated", remotePkgAdminData.getPkgId());
                        logger.info("PACKAGE CACHE: Package {} is updated", remotePkgAdminData.getPkgId());
                        continue;
                    }
                    if (localPkgAdminData != null) {
                        // From here the package is known locally with the same loaded timestamp,
                        // so only its parts are reconciled: expiration date, new admins, test
                        // configs or ACDs, block forms, eSKM score configs, deleted admins and
                        // checksums.
                        localPkgAdminData.setExpirationDate(remotePkgAdminData.getExpirationDate());
                        // The remote list is passed as A and the local list as B, so NewAdmin
                        // means admin codes missing locally and Delete means admin codes missing
                        // remotely.
                        Map<String, List<AdminData>> adminDiff = diffAdminLists(remotePkgAdminData.getAdminList(), localPkgAdminData.getAdminList());
                        List<AdminData> adminToProcessList = adminDiff.get(NewAdmin);
                        // add all the admin
                        localPkgAdminData.addAllAdminData(adminToProcessList);
                        // For each admin whose test config timestamp is new or changed: when the
                        // content is loaded, MST packages reload that admin's ACD, and other
                        // packages fetch its test configuration or remove it. In every case the
                        // AdminData is replaced afterwards, so a stub package only updates its
                        // admin records.
                        List<AdminData> tcUpdateAdmin = adminDiff.get(TEST_CONFIG);
                        // replace the admin data
                        for (AdminData remoteAdminData : tcUpdateAdmin) {
                            // load the ACD/TC
                            if (localPkgAdminData.isPackageLoaded()) {
                                // for MST package - get the ACD from the remote site
                                if (localPkgAdminData.getPkgStructure().equals("MST")) {
                                    // get to get the ACD object
                                    GetAdminData reqAcd = new GetAdminData(localInstanceURL, remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                                    List<AdminControlDef> acdList = (List<AdminControlDef>)ServerUtility.sendRequestCFSession(reqAcd);
                                    AdminCacheManager.getInstance().loadACD(acdList);
                                    logger.info("PACKAGE CACHE: ACD is updated {} - {} ", remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                                } else {
                                    // if the TC is available on the remote site but not available on the local site
                                    if (remoteAdminData.getTestConfigLoadedTimestamp() != 0L) {
                                        // A remote test config timestamp of 0 means the remote has
                                        // none for this admin, so the local copy is removed. Any
                                        // other value is fetched and stored.
                                        GetTestConfiguration req = new GetTestConfiguration(localInstanceURL, remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                                        TestAdminData testAdminData = (TestAdminData)ServerUtility.sendRequestCFSession(req);
                                        // keep the testAdminData
                                        getTestConfigCache(remotePkgAdminData.getPkgId()).setTestConfigData(remoteAdminData.getAdminCode(), testAdminData);
                                        logger.info("PACKAGE CACHE: Test Config is updated {} - {} ", remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                                    } else {
                                        getTestConfigCache(remotePkgAdminData.getPkgId()).removeTestConfigData(remoteAdminData.getAdminCode());
                                        logger.info("PACKAGE CACHE: Test Config is removed {} - {} ", remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                                    }
                                }
                            }
                            // replace the AdminData
                            localPkgAdminData.addAdminData(remoteAdminData);
                            logger.info("PACKAGE CACHE: Admin is updated {} - {}", remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                        }
                        // set the new timestamp
                        if (tcUpdateAdmin.size() > 0 && localPkgAdminData.isPackageLoaded() && localPkgAdminData.getPkgStructure().equals("Legacy")) {
                            // Only Legacy packages with loaded content and at least one changed
                            // test config get a new cache timestamp, taken from
                            // getLatestTestConfigLoadedTimestamp after all admins are replaced.
                            getTestConfigCache(remotePkgAdminData.getPkgId()).setLoadTimestamp(localPkgAdminData.getLatestTestConfigLoadedTimestamp());
                            logger.info("PACKAGE CACHE: Test Config cache is updated {}", remotePkgAdminData.getPkgId());
                        }
                        // replace the block form
                        if (remotePkgAdminData.getBlockFormChecksum() != localPkgAdminData.getBlockFormChecksum()) {
                            // replace the block form
                            if (remotePkgAdminData.getBlockFormChecksum() != 0L) {
                                // update the local package admin data
                                localPkgAdminData.setBlockFormChecksum(remotePkgAdminData.getBlockFormChecksum());
                                // A remote checksum of 0 means there is no block form. Any other
                                // differing checksum copies checksum, timestamp and list, and a
                                // loaded package also fetches the forms themselves. For example,
                                // local 0 and remote 42 fetches; local 42 and remote 0 clears.
                                localPkgAdminData.setBlockFormLoadedTimestamp(remotePkgAdminData.getBlockFormLoadedTimestamp());
                                localPkgAdminData.setBlockFormDataList(remotePkgAdminData.getBlockFormList());
                                if (localPkgAdminData.isPackageLoaded()) {
                                    // get the block form from the remote server
                                    GetBlockForm reqBlockForm = new GetBlockForm(localInstanceURL, remotePkgAdminData.getPkgId());
                                    Map blockFormMap = (Map)ServerUtility.sendRequestCFSession(reqBlockForm);
                                    // set the block form on the local cache
                                    TestConfigCache tcCache = getTestConfigCache(remotePkgAdminData.getPkgId());
                                    tcCache.setBlockForms(blockFormMap);
                                    tcCache.setLoadTimestamp(localPkgAdminData.getLatestTestConfigLoadedTimestamp());
                                }
                                logger.info("PACKAGE CACHE: block form is updated {}", remotePkgAdminData.getPkgId());
                            } else {
                                // remove the block form
                                // update the local package admin data
                                localPkgAdminData.setBlockFormChecksum(0L);
                                // Both values go back to 0, so a later nonzero remote checksum
                                // differs again and triggers a fetch.
                                localPkgAdminData.setBlockFormLoadedTimestamp(0L);
                                // remove the local block form
                                if (localPkgAdminData.isPackageLoaded()) {
                                    TestConfigCache tcCache = getTestConfigCache(remotePkgAdminData.getPkgId());
                                    tcCache.clearBlockForms();
                                    tcCache.setLoadTimestamp(localPkgAdminData.getLatestTestConfigLoadedTimestamp());
                                }
                                logger.info("PACKAGE CACHE: block form is removed {}", remotePkgAdminData.getPkgId());
                            }
                        }
                        // Looked up even for an unloaded package, but it is only used inside the
                        // isPackageLoaded checks below, where the content and its caches are
                        // present.
                        ESKMCache eskmCache = getESKMCache(localPkgAdminData.getPkgId());
                        // replace the score
                        List<AdminData> skmUpdateAdmin = adminDiff.get(SCORE);
                        for (AdminData remoteAdminData : skmUpdateAdmin) {
                            // get the score config object
                            if (localPkgAdminData.isPackageLoaded()) {
                                if (remoteAdminData.getESKMLoadedTimestamp() != 0L) {
                                    // For a changed score, diffAdminLists has already reduced this
                                    // version list to the versions the local side lacks. Only
                                    // those are requested and added, and an empty list sends no
                                    // request.
                                    List<String> requestList = remoteAdminData.getESKMVersion();
                                    if (requestList.size() > 0) {
                                        GetScoreConfig reqSKM = new GetScoreConfig(localInstanceURL, localPkgAdminData.getPkgId(), remoteAdminData.getAdminCode(), requestList);
										List skmList = (List)ServerUtility.sendRequestCFSession(reqSKM);
                                        eskmCache.addScoreConfig(remoteAdminData.getAdminCode(), skmList, true);
                                        logger.info("PACKAGE CACHE: eSKM ScoreConfig is added {} - {}", remotePkgAdminData.getPkgId(), requestList);
                                    }
                                    // remove the score config versions of the remote admin data
                                    AdminData localAdminData = remotePkgAdminData.getAdminData(remoteAdminData.getAdminCode());
                                    eskmCache.removeScoreConfig(localAdminData.getAdminCode(), localAdminData.getESKMVersion());
                                } else {
                                    // A remote eSKM timestamp of 0 means the remote has no score
                                    // config for this admin code, so the local one is unloaded.
                                    eskmCache.unloadScoreConfigObject(remoteAdminData.getAdminCode());
                                    logger.info("PACKAGE CACHE: eSKM ScoreConfig is removed {} - {}", remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                                }
                            }
                            // replace the AdminData
                            localPkgAdminData.addAdminData(remotePkgAdminData.getAdminData(remoteAdminData.getAdminCode()));
                            logger.info("PACKAGE CACHE: eSKM ScoreConfig is updated {} - {}", remotePkgAdminData.getPkgId(), remoteAdminData.getAdminCode());
                        }
                        // The eSKM cache timestamp moves only when at least one score changed and
                        // the content is loaded.
                        if (skmUpdateAdmin.size() > 0 && localPkgAdminData.isPackageLoaded()) {
                            eskmCache.setLoadTimestamp(localPkgAdminData.getLatestSKMLoadedTimestamp());
                            logger.info("PACKAGE CACHE: {} eSKM cache is updated", remotePkgAdminData.getPkgId());
                        }
                        // remove the admin
                        List<AdminData> deleteAdminData = adminDiff.get(Delete);
                        // Admin codes present only locally are deleted. With loaded content, MST
                        // packages drop the ACD and other packages drop the test configuration,
                        // plus the score config when the score module is eSKM. The AdminData
                        // record is removed in every case.
                        for (AdminData deleteAdmin : deleteAdminData) {
                            // remove the ACD/TC object and the SKM object
                            if (localPkgAdminData.isPackageLoaded()) {
                                if (localPkgAdminData.getPkgStructure().equals("MST")) {
                                    // remove the ACD
                                    AdminCacheManager.getInstance().unloadACD(deleteAdmin.getAdminCode());
                                    logger.info("PACKAGE CACHE: ACD is removed {} - {} ", remotePkgAdminData.getPkgId(), deleteAdmin.getAdminCode());
                                } else {
                                    getTestConfigCache(remotePkgAdminData.getPkgId()).removeTestConfigData(deleteAdmin.getAdminCode());
                                    logger.info("PACKAGE CACHE: Test Config is removed {} - {}", remotePkgAdminData.getPkgId(), deleteAdmin.getAdminCode());
                                }
                                // remove the SKM
                                if (localPkgAdminData.getScoreModule().equals("eSKM")) {
                                    eskmCache.unloadScoreConfigObject(deleteAdmin.getAdminCode());
                                }
                            }
                            // remove the AdminData
                            localPkgAdminData.removeAdminData(deleteAdmin.getAdminCode());
                            logger.info("PACKAGE CACHE: Admin is removed {} - {}", remotePkgAdminData.getPkgId(), deleteAdmin.getAdminCode());
                        }
                        // update the Package MD5 checksum
                        if ((remotePkgAdminData.getPackageChecksum() != null && !remotePkgAdminData.getPackageChecksum().equals(localPkgAdminData.getPackageChecksum())) ||
                                (remotePkgAdminData.getIsetVersion() != null && !remotePkgAdminData.getIsetVersion().equals(localPkgAdminData.getIsetVersion()))) {
                            // Checksums are fetched again when the remote reports a package
                            // checksum or iset version that differs from the local one. A null
                            // remote value never triggers a fetch.
                            GetPkgChecksumResponse pkgChecksumResponse =
                                    (GetPkgChecksumResponse)ServerUtility.sendRequestCFSession(new GetPkgChecksumInstruction(remotePkgAdminData.getPkgId()));
                            CacheServiceHandler.getDataManager().setMD5checksums(remotePkgAdminData.getPkgId(), pkgChecksumResponse.getChecksums());
                            logger.info("PACKAGE CACHE: Package {} MD5 checksum is updated", remotePkgAdminData.getPkgId());
                        }
                    }
                }
                String instanceURL = "";
                for (String summaryMaster : instanceSet) {
                    instanceURL += summaryMaster + ", ";
                }
                // Each part was followed by a comma and a space, so the last two characters are
                // trimmed. For example, h1 and h2 give "h1, h2", in set iteration order.
                instanceURL = instanceURL.substring(0, instanceURL.length() - 2);
                setCacheSourceMessage("The caches are loaded from the remote sites: " + instanceURL);
                cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
            }
            // collect all the local loaded packages, compare all the packages to see whether any packages are removed
            List<PackageAdminData> localPkgList = getLoadedPackages();
            // A local package missing from every available remote is unloaded only if the remote
            // it names as its URL answered true. Packages whose remote is unreachable are kept, so
            // an outage does not empty the cache. MST packages also drop all their ACDs.
            if (localPkgList != null) {
                for (PackageAdminData localPkgAdminData : localPkgList) {
                    URLData localURL = localPkgAdminData.getURL();
                    if (remoteMap.get(localPkgAdminData.getPkgId()) == null) {
                        // remove the local loaded package
                        if (status.get(localURL) != null && status.get(localURL)) {
                            unloadPackage(localPkgAdminData.getPkgId());
                            if (localPkgAdminData.getPkgStructure().equals("MST")) {
                              AdminCacheManager.getInstance().unloadAllACD(localPkgAdminData.getPkgId());
                            }
                            logger.info("PACKAGE CACHE: Package {} is unloaded", localPkgAdminData.getPkgId());
                        }
                    }
                }
            }
            // do on-demand operation
            localPkgList = getLoadedPackages();
            if (ServerProperties.getCacheOption().equals("SLAVE") && localPkgList != null) {
                // Load-on-demand expiry runs only on slaves. The unit is one minute, or one hour
                // in production, and getDemandLoadHour is compared in that unit. For example, in
                // production with the last access 3 hours 10 minutes ago, 11400000 / 3600000 = 3
                // by integer division, so a limit of 3 unloads the package and 4 keeps it.
                long checkInterval = 60000L;
                // in production, the load-on-demand is counter by the hours. Otherwise, the counter is by the minutes.
                if (ServerProperties.isProduction()) {
                    checkInterval *= 60;
                }
                for (PackageAdminData localPkgAdminData : localPkgList) {
                    if (localPkgAdminData.isLoadOnDemand()) {
                        if (localPkgAdminData.isPackageLoaded() &&
                                status.get(localPkgAdminData.getURL()) != null &&
                                status.get(localPkgAdminData.getURL()).booleanValue()) {
                            // check the time out to unload the package
                            long lastAccess = localPkgAdminData.getLastAccessTimestamp();
                            // use the absolute loading time to unload the package
                            if (ServerProperties.isLoadOnDemandAbsoluteTime()) {
                                // Absolute-time mode measures from the on-demand load time instead
                                // of the last access, so a package in constant use is still
                                // unloaded once the limit passes.
                                lastAccess = localPkgAdminData.getLoadedOnDemandTimestamp();
                            }
                            long hrTimeOut = (System.currentTimeMillis() - lastAccess) / checkInterval;
                            if (hrTimeOut >= localPkgAdminData.getDemandLoadHour()) {
                                // unload the package content from memory
                                unloadPackageOnDemand(localPkgAdminData.getPkgId());
                                logger.info("LOAD-ON-DEMAND: Package {} is unloaded", localPkgAdminData.getPkgId());
                                if (localPkgAdminData.getPkgStructure().equals("MST")) {
                                  AdminCacheManager.getInstance().unloadAllACD(localPkgAdminData.getPkgId());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the rest of this pass, but the status is still returned, so the
            // caller's AIDI, screen and test code map steps still run.
            logger.error("PACKAGE CACHE: Unable to synchronize the packages from remote cache server", e);
        }
        return status;
    }

    /**
     * Keys of the map built by diffAdminLists. Callers read each list by these names.
     */
    private static final String Delete = "Delete";
    private static final String NewAdmin = "NewAdmin";
    private static final String TEST_CONFIG = "TestConfig";
    private static final String SCORE = "Score";

    /**
     * Compares admin list A with list B by admin code. It returns NewAdmin for codes only in A,
     * TestConfig and Score for codes whose timestamps differ or, for new codes, are nonzero, and
     * Delete for codes only in B. Entries from A are passed through ReflectionUtil.clone, while
     * Delete holds B's own objects. If a clone fails, the result is an empty map without any of
     * the four keys.
     */
    private Map<String, List<AdminData>> diffAdminLists(List<AdminData> listA, List<AdminData> listB) {
        Map<String, List<AdminData>> updateAdminMap = new HashMap<String, List<AdminData>>();
        updateAdminMap.put(NewAdmin, new ArrayList<AdminData>());
        updateAdminMap.put(TEST_CONFIG, new ArrayList<AdminData>());
        updateAdminMap.put(SCORE, new ArrayList<AdminData>());
        updateAdminMap.put(Delete, new ArrayList<AdminData>());
        // index both lists by admin code
        Map<String, AdminData> aMap = new HashMap<String, AdminData>();
        Map<String, AdminData> bMap = new HashMap<String, AdminData>();
        // Both lists are indexed first so each lookup is a map access. A duplicate code keeps its
        // last entry in the index, but the loop over listA below still visits every duplicate.
        for (AdminData adminData : listA) {
            aMap.put(adminData.getAdminCode(), adminData);
        }
        for (AdminData adminData : listB) {
            bMap.put(adminData.getAdminCode(), adminData);
        }
        for (AdminData aAdminData : listA) {
            AdminData bAdminData = bMap.get(aAdminData.getAdminCode());
            AdminData newAdminData = null;
            try {
                newAdminData = (AdminData)ReflectionUtil.clone(aAdminData);
            } catch (Exception e) {
                logger.error("findAdminToProcess: clone() failed", e);
                return new HashMap<String, List<AdminData>>();
            }
            // For example, A holds X (test config 10, eSKM 0) and Y, while B holds Y and Z. X goes
            // to NewAdmin and TestConfig but not Score, Z goes to Delete, and Y is listed only
            // where its timestamps differ.
            if (bAdminData == null) {
                updateAdminMap.get(NewAdmin).add(newAdminData);
                if (aAdminData.getTestConfigLoadedTimestamp() != 0L) {
                    updateAdminMap.get(TEST_CONFIG).add(newAdminData);
                }
                if (aAdminData.getESKMLoadedTimestamp() != 0L) {
                    updateAdminMap.get(SCORE).add(newAdminData);
                }
            } else {
                if (bAdminData.getTestConfigLoadedTimestamp() != aAdminData.getTestConfigLoadedTimestamp()) {
                    updateAdminMap.get(TEST_CONFIG).add(newAdminData);
                }
                if (bAdminData.getESKMLoadedTimestamp() != aAdminData.getESKMLoadedTimestamp()) {
                    // The clone's version list is reduced by getNewESKMVersion against B's
                    // versions. doCacheSynchronization then requests exactly those versions.
                    List<String> requestList = aAdminData.getNewESKMVersion(bAdminData.getESKMVersion());
                    newAdminData.setESKMVersion(requestList);
                    updateAdminMap.get(SCORE).add(newAdminData);
                }
            }
        }
        // find out the Test Config and Score delete data
        for (AdminData bAdminData : listB) {
            if (!aMap.containsKey(bAdminData.getAdminCode())) {
                updateAdminMap.get(Delete).add(bAdminData);
            }
        }
        return updateAdminMap;
    }

    /**
     * This method determine the status of the remote cache server.
     * @return
     */
    @SuppressWarnings("unchecked")
    public Map<URLData, Boolean> getMasterStatus() {
        // Builds one AllowSynchronize request for this host. Everything except a backup master
        // attaches the last access times of on-demand packages, which the master merges in
        // isAllowSynchronize.
        String sourceHost = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
        AllowSynchronize requestAllow = new AllowSynchronize(sourceHost);
        if (!ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
            Map<String, Long> lastAccessInfo = getLoadedPackageLastAccess();
            requestAllow.setLastAccessMap(lastAccessInfo);
        }
        // backup master in slave mode
        if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
            // A backup master asks only the first configured remote URL, so at least one must be
            // configured. The single Boolean answer is wrapped in a map under that URL.
            List<String> remoteURLList = ServerProperties.getRemoteCacheURL();
            requestAllow.setURLList(remoteURLList);
            URLData urlData = new URLData(remoteURLList.get(0));
            requestAllow.setRemoteURL(urlData);
            Boolean status = (Boolean)ServerUtility.sendRequestCFSession(requestAllow);
            Map<URLData, Boolean> statusMap = new HashMap<URLData, Boolean>();
            statusMap.put(new URLData(remoteURLList.get(0)), status);
            return statusMap;
        } else if (ServerProperties.getCacheOption().equals("SLAVE")) {
            // A slave sends the whole URL list without setting a single remote URL and takes the
            // returned map as it is.
            List<String> remoteURLList = ServerProperties.getRemoteCacheURL();
            requestAllow.setURLList(remoteURLList);
            Map<URLData, Boolean> status = (Map<URLData, Boolean>)ServerUtility.sendRequestCFSession(requestAllow);
            return status;
        }
        // Any other cache option gets an empty map, and doCacheSynchronization returns at once on
        // it.
        return new HashMap<URLData, Boolean>();
    }

    /**
     * doPackagePolling.
     */
    @SuppressWarnings("rawtypes")
    public void doPackagePolling() {
        // Synchronization is blocked while polling runs and the previous flag is restored at the
        // end, even when an exception escapes.
        boolean isAllow = cacheInfo.isAllowSynchronize();
        setAllowSynchronize(false, "Package Pooling");
        try {
        logger.info("PACKAGE CACHE: loading packages ......");
        List<PackageAdminData> localPackageList = getLoadedPackages();
        // The preload list for this instance id comes from the properties. Local Legacy packages
        // get their admin data refreshed, and each local package takes the expiration date of the
        // preload entry with the same id.
        List<PackageAdminData> remotePackageList = ServerProperties.getPreloadPackage(ServerProperties.getInstanceId());
        // update the admin data and the expiration date
        for (Iterator iterator = localPackageList.iterator(); iterator.hasNext();) {
        	PackageAdminData localPkgData = (PackageAdminData) iterator.next();
            if (localPkgData.getPkgStructure().equals("Legacy")) {
                ServerUtility.updateAdmin(localPkgData, "PACKAGE CACHE");
            }
            // update the validate date
            for (Iterator iterator2 = remotePackageList.iterator(); iterator2.hasNext();) {
            	PackageAdminData remotePkg = (PackageAdminData) iterator2.next();
                if (localPkgData.getPkgId().equals(remotePkg.getPkgId())) {
                    localPkgData.setExpirationDate(remotePkg.getExpirationDate());
                }
            }
        }
        // Missing packages are loaded in package-id order. A failure, even an Error, is logged and
        // the remaining packages are still loaded.
        List<PackageAdminData> packageListToLoad = getPackageListToLoad(remotePackageList);
        // load the package one by one
        for (Iterator iterator = packageListToLoad.iterator(); iterator.hasNext();) {
			PackageAdminData pkgData = (PackageAdminData) iterator.next();
            try {
            	CacheLoader.getInstance().loadPackage(pkgData, false);
            	logger.info("PACKAGE CACHE: Package {} is loaded", pkgData.getPkgId());
            } catch (Throwable e) {
                logger.error("PACKAGE CACHE: Error to load the package {}", pkgData.getPkgId(), e);
            }
        }
        // remove the package
        logger.info("PACKAGE CACHE: unloading packages ......");
        // Packages dropped from the preload list, or assigned to a different instance there, are
        // unloaded after loading is done.
        List<String> removePackageList = getPackagesToUnload();
        for (Iterator iterator = removePackageList.iterator(); iterator.hasNext();) {
			String pkgId = (String) iterator.next();
            unloadPackage(pkgId);
            logger.info("PACKAGE CACHE: Package {} is unloaded", pkgId);
        }
        logger.info("PACKAGE CACHE: doPackagePolling() completed");
        } finally {
            setAllowSynchronize(isAllow, "Package Pooling");
        }
        // Set after the flag is restored. It is not reached when an exception escapes the try
        // block.
        cacheInfo.setLoadTimestamp(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * @description it uses properties provided list to find the package on the local cache.
     * @return the list of PackageAdminData that should be loaded.
     */
    public List<PackageAdminData> getPackageListToLoad() {
    	// Uses the same preload list as doPackagePolling for this instance id.
    	List<PackageAdminData> packageListToLoad = ServerProperties.getPreloadPackage(ServerProperties.getInstanceId());;
        return getPackageListToLoad(packageListToLoad);
    }

    /**
     * This method returns the packages of the list that are not cached yet and belong to this instance,
     * sorted by package id.
     * @param packageListToLoad
     * @return
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<PackageAdminData> getPackageListToLoad(List<PackageAdminData> packageListToLoad) {

        // A package is due when its id is not yet cached and either this instance id is exactly
        // ALL, or the package's instance id is null, ALL, or equal to this one ignoring case. For
        // instance I2, P1 with i2 qualifies and P2 with I3 does not.
        Set<String> pkgIds = new HashSet<String>();
        Collection<HashMap<String, Object>> pkgDataList = getPackageCache().values();
        for (HashMap<String, Object>  pkgData : pkgDataList) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgData.get("PACKAGE_INFO");
            pkgIds.add(pkgAdminData.getPkgId());
        }
        List<PackageAdminData> packagesToLoad = new ArrayList<PackageAdminData>();
        String instanceId = ServerProperties.getInstanceId();
        // add the non exist package
        for (PackageAdminData pkgAdminData : packageListToLoad) {
            if (!pkgIds.contains(pkgAdminData.getPkgId()) &&
                    (instanceId.equals("ALL") ||
                            pkgAdminData.getInstanceId() == null ||
                            pkgAdminData.getInstanceId().equalsIgnoreCase("ALL") ||
                            pkgAdminData.getInstanceId().equalsIgnoreCase(instanceId))) {
                packagesToLoad.add(pkgAdminData);
            }
        }
        // sort the package ids in packagesToLoad
        if (packagesToLoad.size() > 0) {
            Collections.sort(packagesToLoad, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return comparePkgIds((PackageAdminData)o1, (PackageAdminData)o2);
                }

                int comparePkgIds(PackageAdminData data1, PackageAdminData data2) {
                    return data1.getPkgId().compareTo(data2.getPkgId());
                }
            });
        }
        return packagesToLoad;
    }

    /**
     * This method is used by the polling to get the list of the packages to be unloaded.
     * It compares the local packages to the preload package list.
     * @return
     */
    @SuppressWarnings("unchecked")
    private List<String> getPackagesToUnload() {
    	// An empty preload list returns nothing to unload, so the cache is never emptied just
    	// because the list came back empty.
    	List<PackageAdminData> pkgList = ServerProperties.getPreloadPackage(ServerProperties.getInstanceId(), false);
        if (pkgList.size() == 0) {
            return new ArrayList<String>();
        }
        Map<String, PackageAdminData> preloadPackageMap = new HashMap<String, PackageAdminData>();
        for (PackageAdminData packageAdminData : pkgList) {
            preloadPackageMap.put(packageAdminData.getPkgId(), packageAdminData);
        }
        // create the map of packageid-instid of local packages
        Map<String, String> pkgIdInstMap = new HashMap<String, String>();
        Collection<HashMap<String, Object>> pkgDataList = getPackageCache().values();
        for (HashMap<String, Object>  pkgData : pkgDataList) {
            PackageAdminData pkgAdminData = (PackageAdminData)pkgData.get("PACKAGE_INFO");
            // Records the instance id currently held by each cached package, so it can be compared
            // with the configured one.
            pkgIdInstMap.put(pkgAdminData.getPkgId(), pkgAdminData.getInstanceId());
        }
        List<String> removePackageList = new ArrayList<String>();
        Set<String> pkgIds = pkgIdInstMap.keySet();
        for (String pkgId : pkgIds) {
        	// For example, configured P with I1 and cached P with i1 stays, while a configured I2
        	// unloads it. A package missing from the preload map is always unloaded.
        	PackageAdminData pkgData = preloadPackageMap.get(pkgId);
            // A package is unloaded if it is no longer preloaded or if its configured instance
            // differs, ignoring case. A configured instance id of null matches any instance.
            if (pkgData == null ||
                    (pkgData.getInstanceId() != null &&
                    !pkgData.getInstanceId().equalsIgnoreCase(pkgIdInstMap.get(pkgId)))) {
                removePackageList.add(pkgId);
            }
        }
        return removePackageList;
    }

    /**
     * Start the thread that synchronizes the package cache with the remote cache servers
     * while the cache option is SLAVE or BACKUP-MASTER.
     */
    public void startPackageCacheSynchronization() {
        // Each pass runs doCacheSynchronization, then the program-specific data and the test code
        // map, using the same status map. The cache option and interval are read again on every
        // pass, so changing either stops the thread at the next check. An interrupt during sleep
        // also stops it.
        Thread t = new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                SystemStartupInitializer.registeThread("PACKAGE_CACHE", Thread.currentThread());
                // the slave check the availability of the remote cache server(s) and determine the cached packages
                while (true) {
                    // Grouped as (not SLAVE and not BACKUP-MASTER) or interval <= 0, so a positive
                    // interval is needed in either mode.
                    if (!ServerProperties.getCacheOption().equals("SLAVE") &&
                            !ServerProperties.getCacheOption().equals("BACKUP-MASTER")
                            || ServerProperties.getCacheSynchronizationInterval() <= 0) {
                        break;
                    }
                    // the backup master does not allow synchronization while it is synchronizing
                    if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
                        // A backup master refuses other instances' synchronization during its own
                        // pass. The flag is set back after the try, even when the pass failed.
                        setAllowSynchronize(false, "Cache Synchronization");
                    }
                    try {
                        logger.info("PACKAGE CACHE: Package synchronization is started");
                        Map<URLData, Boolean> status = doCacheSynchronization();
                        synchProgramSpecificData(status);
                        synchTestCodeMap(status);
                        String successMaster = "";
                        String failedMaster = "";
                        for (URLData url : status.keySet()) {
                            if (status.get(url)) {
                                successMaster += url.getURL() + "; ";
                            } else {
                                failedMaster += url.getURL() + "; ";
                            }
                        }
                        // Each URL is followed by "; ", so the last two characters are cut off.
                        // For example, "a; b; " becomes "a; b".
                        if (successMaster.length() > 2) {
                            successMaster = successMaster.substring(0, successMaster.length() - 2);
                        }
                        if (failedMaster.length() > 2) {
                            failedMaster = failedMaster.substring(0, failedMaster.length() - 2);
                        }
                        logger.info("PACKAGE CACHE: Package synchronization completed; status - success = {}; failed = {}", successMaster, failedMaster);
                    } catch (Exception e) {
                        logger.error("PACKAGE CACHE: Package synchronization is failed", e);
                    }
                    if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")) {
                        setAllowSynchronize(true, "Cache Synchronization");
                    }
                    try {
                        Thread.sleep(ServerProperties.getCacheSynchronizationInterval());
                    } catch (InterruptedException e) {
                        logger.error("PACKAGE CACHE: Package synchronization is interrupted");
                        break;
                    }
                }
                SystemStartupInitializer.removeThread("PACKAGE_CACHE");
            }
        };
        t.start();
    }

    /**
     * Start the thread that polls the packages while the cache option is MASTER.
     * Each run loads the missing preload packages, unloads the packages no longer listed,
     * and checks the test code map and the program specific data.
     */
    public void startPackagePolling() {
        Thread t = new Thread() {
            @Override
            public void run() {
                SystemStartupInitializer.registeThread("PACKAGE_POLLING", Thread.currentThread());
                while (true) {
                    // Runs only while the option is MASTER and the polling interval is positive;
                    // both are checked again on every pass.
                    if (!ServerProperties.getCacheOption().equals("MASTER") ||
                            ServerProperties.getPackagePollingInterval() <= 0) {
                        break;
                    }
                    logger.info("PACKAGE CACHE: Package polling is started");
                    // reload packages
                    try {
                        doPackagePolling();
                    } catch (Exception e) {
                        logger.error("PACKAGE CACHE: Package polling is failed", e);
                    }
                    // remove project data from the map if the project is unloaded
                    cacheInfo.removeUnloadedPackageStatusData();
                    // reload the test code map
                    checkTestCodeMap("PACKAGE CACHE: checking");
                    // reload program specific data
                    checkProgramSpecificData("PACKAGE CACHE: checking");
                    logger.info("PACKAGE CACHE: Package polling is completed");
                    try {
                        Thread.sleep(ServerProperties.getPackagePollingInterval());
                    } catch (InterruptedException e) {
                        logger.info("PACKAGE CACHE: Package polling is interrupted");
                        break;
                    }
                }
                SystemStartupInitializer.removeThread("PACKAGE_POLLING");
            }
        };
        t.start();
    }

    /**
     * checkTestCodeMap.
     * @param header String
     */
    public void checkTestCodeMap(String header) {
        // Errors are logged and never thrown, so the polling loop goes on to the program-specific
        // checks.
        try {
        	logger.info("{}", header + " Test Code Map ......");
        	getTestCodeMap().reloadCache();
        } catch (Exception e) {
        	logger.error("{}", header + " Test Code Map error", e);
        }
    }

    /**
     * checkProgramSpecificData.
     * @param header String
     */
    @SuppressWarnings("rawtypes")
    public void checkProgramSpecificData(String header) {
        logger.info("{}", header + " AIDI ......");
        // AIDI reload checks go to the newest AI, DI or IM package per program. A failure is
        // logged for that program, and the remaining programs are still checked.
        List<PackageAdminData> pkgList = getAidiPackages();
        for (PackageAdminData pkgAdminData : pkgList) {
            try {
            	AIDICache.getInstance().checkForReload(
                		pkgAdminData.getProgramSystemCode(), pkgAdminData.isAI(), pkgAdminData.isDI(), pkgAdminData.isIM());
            } catch (Exception e) {
            	logger.error("{}", header + pkgAdminData.getProgramSystemCode() + " AIDI error", e);
            }
        }
        // Checking ECT form blocking
        logger.info("{}", header + " ECT form blocking ......");
        // Programs listed in the form block property get their excluded forms loaded, and all
        // their cached packages are flagged as supporting form exclusion. That flag makes them
        // appear in getFormExclusionPackages and getFormExclusionProgramCodeList.
        Map<String, ArrayList<PackageAdminData>> programDataMap = getLoadedProgramAdminData();
        // load the form blocking data if programs is blocking
        Set<String> blockingProgramSet = ServerProperties.getFormBlockProgramCode();
        for (Iterator iterator = programDataMap.keySet().iterator(); iterator.hasNext();) {
			String programSystemCode = (String) iterator.next();
            if (blockingProgramSet.contains(programSystemCode)) {
                try {
                    FormExclusionCache.getInstance().loadExcludedForms(programSystemCode);
                	ArrayList<PackageAdminData> programPkgList = programDataMap.get(programSystemCode);
                    for (PackageAdminData pkgData : programPkgList) {
                        pkgData.setFormExclusionSupported(true);
                    }
                } catch (Exception e) {
                	logger.error("{}", header + programSystemCode + " ECT form blocking error", e);
                }
            }
        }
        // Checking Program specific data
        logger.info("{}", header + " Program specific screen ......");
        // Programs listed in the screen property get their screen data checked for reload, and all
        // their packages are flagged, which makes them appear in getProgramScreenPackages.
        Set<String> programSpecificScreenSet = ServerProperties.getScreenProgramCode();
        for (Iterator iterator = programDataMap.keySet().iterator(); iterator.hasNext();) {
			String programSystemCode = (String) iterator.next();
            if (programSpecificScreenSet.contains(programSystemCode)) {
                try {
                	ProgramSpecificScreenCache.getInstance().checkForReload(programSystemCode);
                	ArrayList<PackageAdminData> programPkgList = programDataMap.get(programSystemCode);
                    for (PackageAdminData pkgData : programPkgList) {
                        pkgData.setProgramScreenSupported(true);
                    }
                } catch (Exception e) {
                	logger.error("{}", header + programSystemCode + " Program specific screen error", e);
                }
            }
        }
    }

    /**
     * synchProgramSpecificData.
     * @param status Map
     */
    public void synchProgramSpecificData(Map<URLData, Boolean> status) {
        // synchronize the cache if package is in the map and it has at least one AIDI flag
        List<PackageAdminData> pkgList = getAidiPackages();
        // synchronize the AIDI data
        logger.info("PACKAGE CACHE: synchronizing AIDI ......");
        // Each of the three parts contacts only the URL the package reports, and only when the
        // status map marks that URL as available.
        for (PackageAdminData pkgAdminData : pkgList) {
            if (status.get(pkgAdminData.getURL()) != null && status.get(pkgAdminData.getURL())) {
                try {
                    // get the load parameter on the remote site
                	GetAIDIParam aidiParam = new GetAIDIParam(pkgAdminData.getProgramSystemCode());
                	aidiParam.setRemoteURL(pkgAdminData.getURL());
                    // AIDI data is fetched when nothing is cached locally, or when the remote load
                    // time is known (not -1) and differs. For example, local 100 and remote 200
                    // fetches; remote -1 with a local copy fetches nothing.
                    AIDIData.LoadParam remoteLudParam = (AIDIData.LoadParam)ServerUtility.sendRequestCFSession(aidiParam);
                    // if local did not load or the remote data is different than the local, get the AIDI data
                    if (AIDICache.getInstance().getAIDIData(pkgAdminData.getProgramSystemCode()) == null ||
                            remoteLudParam.getLoadTime() != -1L &&
                            AIDICache.getInstance().getAIDIData(pkgAdminData.getProgramSystemCode()).getLoadParam().getLoadTime() != remoteLudParam.getLoadTime()) {
                        // get the AIDIData
                    	GetAIDIData aidiDataParam = new GetAIDIData(pkgAdminData.getProgramSystemCode());
                    	aidiDataParam.setRemoteURL(pkgAdminData.getURL());
                        AIDIData aidiData = (AIDIData)ServerUtility.sendRequestCFSession(aidiDataParam);
                        AIDICache.getInstance().setAIDIData(aidiData);
                        logger.info("PACKAGE CACHE: AIDI [{}] is synchronized with {}", pkgAdminData.getProgramSystemCode(), pkgAdminData.getURL());
                    }
                } catch (Exception e) {
                    // Production logs the failure at error level without the stack trace.
                    // Otherwise it is logged at info level with the exception.
                    if (ServerProperties.isProduction()) {
                        logger.error("PACKAGE CACHE: Unable to synchronize the AIDI from remote cache server {}", pkgAdminData.getURL());
                    } else {
                        logger.info("PACKAGE CACHE: Unable to synchronize the AIDI from remote cache server {}", pkgAdminData.getURL(), e);
                    }
                }
            }
        }
        // synchronize form blocking
        pkgList = getFormExclusionPackages();
        logger.info("PACKAGE CACHE: synchronizing ECT form blocking ......");
        for (PackageAdminData pkgAdminData : pkgList) {
            if (status.get(pkgAdminData.getURL()) != null && status.get(pkgAdminData.getURL())) {
                try {
                    // get the load parameter on the remote site
                	GetFormExclusionParam formExclusionParam =
                            new GetFormExclusionParam(pkgAdminData.getProgramSystemCode());
                	formExclusionParam.setRemoteURL(pkgAdminData.getURL());
                    Object obj = ServerUtility.sendRequestCFSession(formExclusionParam);
                    // A null parameter from the remote means it has no form blocking for this
                    // program; this is only logged.
                    if (obj != null) {
                    	FormExclusionParam remoteFormParam = (FormExclusionParam)obj;
                        // The data is fetched when there is no local parameter or its load
                        // timestamp differs from the remote one. The request is built with null as
                        // its second argument.
                        FormExclusionParam formExclusionParamLocal =
                            FormExclusionCache.getInstance().getFormExclusionParam(pkgAdminData.getProgramSystemCode());
                        // get the form blocking data if no data exist or local timestamp are different
                        if (formExclusionParamLocal == null ||
                                formExclusionParamLocal != null && formExclusionParamLocal.getLoadTimestamp() != remoteFormParam.getLoadTimestamp()) {
                            // get the form blocking data
                        	GetFormExclusionProgramData formExclusionParamRemote =
                                new GetFormExclusionProgramData(pkgAdminData.getProgramSystemCode(), null);
                            formExclusionParamRemote.setRemoteURL(pkgAdminData.getURL());
                        	obj = ServerUtility.sendRequestCFSession(formExclusionParamRemote);
                            if (obj != null) {
                            	FormExclusionProgramData formExclusionData = (FormExclusionProgramData)obj;
                                FormExclusionCache.getInstance()
                                    .setFormExclusionProgramData(pkgAdminData.getProgramSystemCode(), formExclusionData);
                                logger.info("PACKAGE CACHE: form blocking [{}] is synchronized with {}", pkgAdminData.getProgramSystemCode(), pkgAdminData.getURL());
                            }
                        }
                    } else {
                        logger.info("PACKAGE CACHE: form blocking = null");
                    }
                } catch (Exception e) {
                    if (ServerProperties.isProduction()) {
                        logger.error("PACKAGE CACHE: Unable to synchronize the form blocking from remote cache server {}", pkgAdminData.getURL());
                    } else {
                        logger.error("PACKAGE CACHE: Unable to synchronize the form blocking from remote cache server {}", pkgAdminData.getURL(), e);
                    }
                }
            }
        }
        // synchronize the program specific data
        pkgList = getProgramScreenPackages();
        logger.info("PACKAGE CACHE: synchronizing program specific screen ......");
        for (PackageAdminData pkgAdminData : pkgList) {
            if (status.get(pkgAdminData.getURL()) != null && status.get(pkgAdminData.getURL())) {
                try {
                    // get the load parameter on the remote site
                	GetScreenParam screenData = new GetScreenParam(pkgAdminData.getProgramSystemCode());
                	screenData.setRemoteURL(pkgAdminData.getURL());
                	// Local and remote screen load times are logged first, as timestamps. The same
                	// fetch rule as for AIDI follows: fetch when nothing is cached locally, or
                	// when the remote time is not -1 and differs.
                	ProgramSpecificScreenData.LoadParam remoteLudParam = (ProgramSpecificScreenData.LoadParam)ServerUtility.sendRequestCFSession(screenData);
                    ProgramSpecificScreenData screenDataLocal = ProgramSpecificScreenCache.getInstance().getScreenData(pkgAdminData.getProgramSystemCode());
                    logger.info("PACKAGE CACHE: program specific screen [{}], local = {}, remote = {}",
                        pkgAdminData.getProgramSystemCode(),
                        (screenDataLocal == null ? "null" :  new Timestamp(screenDataLocal.getLoadParam().getLoadTime())),
                        new Timestamp(remoteLudParam.getLoadTime()));
                    // if local did not load or the remote data is different than the local, get the screen data
                    if (screenDataLocal == null ||
                            remoteLudParam.getLoadTime() != -1L &&
                            screenDataLocal.getLoadParam().getLoadTime() != remoteLudParam.getLoadTime()) {
                        // get the ProgramSpecificScreenData
                    	GetScreenData screenDataParam = new GetScreenData(pkgAdminData.getProgramSystemCode());
                    	screenDataParam.setRemoteURL(pkgAdminData.getURL());
                    	ProgramSpecificScreenData psData = (ProgramSpecificScreenData)ServerUtility.sendRequestCFSession(screenDataParam);
                    	ProgramSpecificScreenCache.getInstance().setScreenData(psData);
                        logger.info("PACKAGE CACHE: program specific screen [{}] is synchronized with {}", pkgAdminData.getProgramSystemCode(), pkgAdminData.getURL());
                    }
                } catch (Exception e) {
                    if (ServerProperties.isProduction()) {
                        logger.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache server {}", pkgAdminData.getURL());
                    } else {
                        logger.error("PACKAGE CACHE: Unable to synchronize the program specific screen from remote cache server {}", pkgAdminData.getURL(), e);
                    }
                }
            }
        }
    }

    /**
     * Only the first available remote, in the status map's iteration order, is asked. Its map
     * replaces the local test code map.
     */
    public void synchTestCodeMap(Map<URLData, Boolean> status) {
        logger.info("PACKAGE CACHE: synchronizing Test Code Map ......");
        String sourceHost = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
        // request the test code map from the first available remote site
        GetTestCodeMap testCodeMapReq = new GetTestCodeMap(sourceHost);
        for (URLData url : status.keySet()) {
            if (status.get(url) != null && status.get(url)) {
            	testCodeMapReq.setRemoteURL(url);
            	TestCodeMap testCodeMap = (TestCodeMap)ServerUtility.sendRequestCFSession(testCodeMapReq);
            	getTestCodeMap().setMap(testCodeMap);
                logger.info("PACKAGE CACHE: Test Code Map is synchronized with {}", url);
                break;
            }
        }
    }

    /**
     * This method redirects the connected slaves to their first master if that master allows synchronization.
     */
    private void redirectConnectedSlaves() {
        // Called only from doCacheSynchronization on a backup master. Connected entries whose
        // stored list has more than one part contribute their first part as a target master, and
        // each target is asked whether it allows synchronization. Slaves whose first master says
        // yes are sent RedirectToMaster with their full list and then removed from the map; a
        // failed send leaves the entry for the next pass.
        if (connectedInstanceMap.size() == 0) {
            logger.info("Connected instances = null");
        } else {
            List<String> masterList = new ArrayList<String>();
            // get all the target master from the slaves connected to this master
            for (String connectURL : connectedInstanceMap.keySet()) {
                String connectedList = connectedInstanceMap.get(connectURL);
                logger.info("Connected instances: {} --> {}", connectURL, connectedList);
                String[] urlArray = connectedList.split(",");
                // For example, "m1,b1" adds m1 as a target, while a single "b1" adds nothing.
                if (urlArray.length > 1) {
                    masterList.add(urlArray[0]);
                }
            }
            if (masterList.size() > 0) {
                // determines the allows-synch for each master
                Set<String> redirectURLSet = new HashSet<String>();
                // get all the master URL from the source list
                for (String master : masterList) {
                    AllowSynchronize requestAllow =
                        new AllowSynchronize(ServerUtility.convertLocalhostURL(ServerProperties.getServerId()));
                    URLData targetMaster = new URLData(master);
                    requestAllow.setRemoteURL(targetMaster);
                    Boolean isAllow = (Boolean)ServerUtility.sendRequestCFSession(requestAllow);
                    logger.info("Master [{}]: Allow Synchronize = {}", master, isAllow);
                    if (isAllow != null && isAllow) {
                        redirectURLSet.add(master);
                    }
                }
                // remove the master-slave entry from the connect instance map
                List<String> redirectList = new ArrayList<String>();
                for (String connectURL : connectedInstanceMap.keySet()) {
                    String connectedList = connectedInstanceMap.get(connectURL);
                    String[] urlArray = connectedList.split(",");
                    // redirect the slave to the master if there is a available backup master
                    if (redirectURLSet.contains(urlArray[0])) {
                        try {
                            // connect to the redirect URL
                            String slaveURL = "http://" + connectURL + "/ibt";
                            RedirectToMaster request = new RedirectToMaster(connectedList);
                            CFClientSessionFactory.createSession(slaveURL, false).sendRequest(request);
                            // removed the instance from the map if the redirect is successful
                            redirectList.add(connectURL);
                            logger.info("Sending the RedirectToMaster to {}", slaveURL);
                        } catch (Throwable t) {
                            logger.error("redirectSlaveToMaster(): Unable to connect to {}", connectURL);
                        }
                    }
                }
                // Removal waits until the loop over the key set is done, because removing from a
                // HashMap while iterating its key set would throw ConcurrentModificationException.
                for (String connectURL : redirectList) {
                    connectedInstanceMap.remove(connectURL);
                }
            }
        }
    }


    /**
     * getLoadTimestamp.
     * @return Timestamp
     */
    public Timestamp getLoadTimestamp() {
        return cacheInfo.getLoadTimestamp();
    }

    // GUI related information
    /**
     * getExceptionList.
     * @return ExceptionList
     */
    public ExceptionList getExceptionList() {
        return exceptionList;
    }

    /**
     * getTestCodeMap.
     * @param remoteURL String
     * @return TestCodeMap
     */
    public TestCodeMap getTestCodeMap(String remoteURL) {
    	// Records when this requester last synchronized the test code map, then hands out the map.
    	cacheInfo.setTestCodeSynchTimestamp(remoteURL);
        return getTestCodeMap().getMap();
    }

    /**
     * setTestCodeMap.
     * @param map Map
     */
    public void setTestCodeMap(TestCodeMap map) {
    	getTestCodeMap().setMap(map);
    }

    /**
     * <p>Getter for the field <code>instanceURL</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getInstanceURL() {
        // Takes the instance URL from whichever package the map returns first. With several
        // packages that have different URLs, the answer depends on iteration order; it is null
        // when nothing is cached.
        if (getPackageCache().values() != null && !getPackageCache().values().isEmpty()) {
            HashMap<String, Object> pkgCache = getPackageCache().values().iterator().next();
            PackageAdminData packageAdminData = (PackageAdminData)pkgCache.get("PACKAGE_INFO");
            return packageAdminData.getInstanceURL();
        }
        return null;
    }

    /**
     * getCacheAccessInfo.
     * @return CacheAccessInfo
     */
    public CacheAccessInfo getCacheAccessInfo() {
        return cacheInfo;
    }


    /**
     *
     * @param pkgId String
     * @return TestConfigCache
     */
    @Override
    @SuppressWarnings("unchecked")
    public TestConfigCache getTestConfigCache(String pkgId) {
        // Null for an unknown package and for a stub without TEST_CONFIGURATION. On the timing-out
        // map the get also postpones the package's timeout.
        HashMap<String, Object> pkgCacheData = getPackageCache().get(pkgId);
        if (pkgCacheData != null) {
            return (TestConfigCache)pkgCacheData.get("TEST_CONFIGURATION");
        }
        return null;
    }

    /**
     * <p>Get the SKM cache of the package.</p>
     *
     * @param pkgId a {@link java.lang.String} object.
     * @return a {@link org.synorel.ibt.delivery.server.model.cache.SKMCache} object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public SKMCache getSKMCache(String pkgId) {
        // Null for an unknown package or a stub without an SKM entry; the lookup counts as an
        // access on the timing-out map.
        HashMap<String, Object> pkgCacheData = getPackageCache().get(pkgId);
        if (pkgCacheData != null) {
            return (SKMCache)pkgCacheData.get("SKM");
        }
        return null;
    }

    /**
     * <p>getKeyPassword.</p>
     *
     * @param pkgId a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public String getKeyPassword(String pkgId) {
        // A stored password is returned first. Otherwise only container type 1 generates one,
        // storing it on a cached package's admin data so later calls reuse it, or returning it
        // unstored when the package is not cached. Every other container type gets null.
        PackageAdminData pkgData = getLoadedPackage(pkgId);
        if (pkgData != null &&
                pkgData.getKeyPassword() != null) {
            return pkgData.getKeyPassword();
        }
        if (ServerProperties.getContainerType() == 1) {
            if (pkgData != null) {
                pkgData.setKeyPassword(generateKeyPassword(pkgId));
                return pkgData.getKeyPassword();

            } else {
                return generateKeyPassword(pkgId);
            }
        }
        return null;
    }

    // for cache timeout
    private class TimeoutPackageCache<K extends String, V extends HashMap<String, Object>> extends TimeoutHashtable<K, V> {
        /**
         * <p>Constructor for TimeoutPackageCache.</p>
         *
         * @param timeOut a long.
         */
        public TimeoutPackageCache(long timeOut) {
            // check the timeout every 5 minutes.
            super(timeOut, 300000L);
        }

        /**
         *
         * @param key
         * @param force boolean
         * @return data
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized V removeIfLoaded(Object key, boolean force) {
            // remove it only if the package content is loaded
        	PackageAdminData pkgData = getLoadedPackage((String)key);
        	// Entries whose content is not loaded are never removed here, so stubs of unloaded
        	// packages stay in the table. getLoadedPackage reads through the enclosing
        	// CacheManager, which uses getRaw, so the check does not count as an access.
        	if (pkgData != null &&
        	        pkgData.isPackageLoaded()) {
        		return (V)super.removeImpl(key, force);
        	}
        	return null;
        }

        /**
         * this method is used by the TimeoutHashtable to notify the package timeout event.
         */
        protected void unloadPackageContent(String key, HashMap<String, Object> pkgCacheData) {
            // Timeout handling: marks the admin data unloaded with a reset access time and stores
            // it again through the enclosing putCache, which recreates the package map if it is
            // missing. Prebuilt objects are then cleared; the rest of the per-package map is left
            // alone.
            PackageAdminData packageAdminData = (PackageAdminData)pkgCacheData.get("PACKAGE_INFO");
            packageAdminData.setPackageLoaded(false);
            packageAdminData.resetLastAccessTimestamp();
            putCache(key, "PACKAGE_INFO", packageAdminData);
            PreBuiltObjectCache prebuiltObjCache = (PreBuiltObjectCache)pkgCacheData.get("PRE_BUILT_OBJECT");
            if (prebuiltObjCache != null) {
                prebuiltObjCache.clearPrebuiltObject();
            }
            logger.info("CACHE LOADER: package content is unloaded - {}", packageAdminData.getPackageLoadedStatus());

        }

        /**
         * <p>getRaw.</p>
         *
         * @param key a {@link java.lang.Object} object.
         * @return a V object.
         */
        @SuppressWarnings("unchecked")
        public synchronized V getRaw(Object key) {
            // Reads without updating the last-use record, so lookups such as getLoadedPackage do
            // not postpone the timeout.
            return (V)rawGet((String)key);
        }

        /**
         * <p>getAndTouch.</p>
         *
         * @param key a {@link java.lang.Object} object.
         * @return a V object.
         */
        @SuppressWarnings("unchecked")
        public synchronized V getAndTouch(Object key) {
            // Sets the last-use time to now before reading, so every ordinary get (see get below)
            // postpones the timeout. A key without a last-use record is read without touching
            // anything.
            LastUseTimeStruct struct = (LastUseTimeStruct)getLastUseTable().get(key);
            if (struct != null) {
                struct.setLastUse(System.currentTimeMillis());
            }
            HashMap<String, Object> value = (HashMap<String, Object>)rawGet((String)key);
            if (value != null) {
                PackageAdminData packageAdminData = (PackageAdminData)value.get("PACKAGE_INFO");
                logger.debug("CACHE LOADER: package is accessed - {}", packageAdminData.getPackageLoadedStatus());
            }
            return (V)value;
        }

        /**
         * <p>removeLeastUsed.</p>
         *
         * @return a V object.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized V removeLeastUsed() {
            // Sorts the last-use records oldest first and removes the first whose package is
            // loaded. For example, with A used at 100 but unloaded and B at 200 loaded, B is
            // removed. Returns null when the table is empty or nothing is loaded.
            if (getLastUseTable().size() > 0) {
                ArrayList<LastUseTimeStruct> timeoutList = new ArrayList<LastUseTimeStruct>(getLastUseTable().values());
                Collections.sort(timeoutList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareLastUse((LastUseTimeStruct)o1, (LastUseTimeStruct)o2);
                    }

                    int compareLastUse(LastUseTimeStruct data1, LastUseTimeStruct data2) {
                        return new Long(data1.getLastUse()).compareTo(data2.getLastUse());
                    }
                });
                // remove the least used package if it is loaded
                for (LastUseTimeStruct timeout : timeoutList) {
                    PackageAdminData packageAdminData = (PackageAdminData)getRaw(timeout.getKey()).get("PACKAGE_INFO");
                    if (packageAdminData.isPackageLoaded()) {
                        return removeIfLoaded(timeout.getKey(), true);
                    }
                }
            }
            return null;
        }

        /** {@inheritDoc} */
        @SuppressWarnings("unchecked")
        protected void notifyItemTimeout(Object key, Object value) {
        	// Timeout callback: only the content is marked unloaded through unloadPackageContent,
        	// so the package stays listed.
        	unloadPackageContent((String)key, (HashMap<String, Object>)value);
        }

        /** {@inheritDoc} */
        @Override
        public Object removeImpl(Object key, boolean force) {
            // Every removal request goes through the loaded check. removeIfLoaded calls
            // super.removeImpl, so this override does not call itself.
            return removeIfLoaded(key, force);
        }

        /** {@inheritDoc} */
        @Override
        public Object get(Object key) {
            // Plain gets go through getAndTouch, so every ordinary lookup counts as a use of the
            // package.
            return getAndTouch(key);
        }
    }

    /**
     * This method load all the ACD object
     * @param pkgId String
     * @throws PackageCacheException - if an ACD cannot be loaded.
     */
    public void reloadAdminCache(String pkgId) {
        // The package must be cached. For each admin code its ACD is loaded from XML, its version
        // copied to the AdminData, its dates adjusted, and its loaded timestamp copied as the test
        // config timestamp. The first ACD that fails to load ends the loop with
        // PackageCacheException; admins already handled keep their updates.
        try {
            // loop through all the admin object to reload the ACD
            PackageAdminData adminData = getLoadedPackage(pkgId);
            List<String> adminCodeList = adminData.getAdminCodeList();
            for (String testAdminCode : adminCodeList) {
                AdminData config = adminData.getAdminData(testAdminCode);
                // it will throw ACDNotLoadedException exception if ACD is not loaded successfully
                AdminCacheManager.getInstance().loadACD(
                		adminData.getPkgId(), testAdminCode, new AdminCacheXMLLoader(), true);
                AdminControlDef acd = AdminCacheManager.getInstance().getACD(testAdminCode);
                config.setACDVersion(acd.getACDVersion());
                // if ACD has date extension information, extend the test
                if (config.getAdjAdminStartDate() != 0L && config.getAdjAdminEndDate() != 0L) {
                    // Both adjusted dates must be nonzero. The ACD is extended only when the admin
                    // is flagged as extended and is the package's only admin; otherwise its
                    // timestamps are adjusted. Failures of either step are only logged, and the
                    // loop continues.
                    if (config.isAdminExtended() && adminData.getAdminList().size() == 1) {
                    	// extend the ACD
                        try {
                        	acd.extendACD(config.getAdjAdminStartDate(), config.getAdjAdminEndDate());
                        } catch (TimeAdjustmentException e1) {
                            logger.error("ACD date extension is failed", e1);
                        }
                    } else {
                        try {
                        	acd.adjustACDTimestamp(config.getAdjAdminStartDate(), config.getAdjAdminEndDate());
                        } catch (TimeAdjustmentException e1) {
                            logger.error("ACD date adjustment is failed", e1);
                        }
                    }
                }
                // set the update timestamp
                config.setTestConfigLoadedTimestamp(acd.getLoadedTimestamp());
            }
        } catch (ACDNotLoadedException e) {
            throw new PackageCacheException("CacheManager.reloadAdminCache()", e);
        }
    }
}
