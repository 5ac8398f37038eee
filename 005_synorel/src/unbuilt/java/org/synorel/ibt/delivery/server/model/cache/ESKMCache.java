package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.model.pkgreader.PackageReaderIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigDataService;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Cache for ScoreConfig
 *
 */
public class ESKMCache extends CacheableImpl {
    private static final Logger logger = LoggerFactory.getLogger(ESKMCache.class);

    private static final long serialVersionUID = 81590329742912639L;

    private String pkgId;

    /**
     * The two-level ScoreConfig map.
     * Key = adminCode, Value = map of scoring version to ScoreConfigData.
     */
    private Map<String, Map<String, ScoreConfigData>> skmScoreMap = new HashMap<String, Map<String, ScoreConfigData>>();

    /**
     * Builds the cache for one package and loads ScoreConfig for its active admins at once; a
     * PackageCacheException escapes from here when no ScoreConfig can be loaded from db or eSKM.
     */
    public ESKMCache(final PackageAdminData adminData, PackageReaderIF reader) {
        this.pkgId = adminData.getPkgId();
        setPackageReader(reader);
        ServerUtility.printMemoryInfo("MEMORY: start loading eSKM", true);
        loadScoreConfig(adminData);
        ServerUtility.printMemoryInfo("MEMORY: completed loading eSKM", true);

        logger.info("eSKM Cache: {}", getStatusMessage());
    }

    /**
     * Load (add/replace) one ScoreConfigData object.
     * An existing ScoreConfig with the same version is replaced, otherwise the new one is added.
     * The ScoreConfig is also inserted into the database.
     * 
     * @param adminCode
     *            - non-null
     * @param scoringVersion
     *            scoring version of the ScoreConfig
     * @param scoreConfigData
     *            - non-null
     */
    public void loadScoreConfig(String adminCode, String scoringVersion, ScoreConfigData scoreConfigData) {
        Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
        if (scoreVersionMap == null) {
            scoreVersionMap = new HashMap<String, ScoreConfigData>();
            skmScoreMap.put(adminCode, scoreVersionMap);
        }

        if (scoreVersionMap.get(scoringVersion) == null) {
            logger.info("eSKM UPDATE: ScoreConfig is added to the cache. {}",
                    scoreConfigData.getScoreConfigDataLog());
        } else {
            logger.info("eSKM UPDATE: ScoreConfig is updated to the cache. {}",
                    scoreConfigData.getScoreConfigDataLog());
        }

        // Replaces any entry with the same version; outdated versions are then pruned before the
        // database insert.
        scoreVersionMap.put(scoringVersion, scoreConfigData);

        removeOutdatedScoreConfigs(adminCode,
                "eSKM UPDATE: Optimizing the ScoreConfig loading list for loadScoreConfig(String, String, ScoreConfigData)");

        // update database
        ServerUtility.getResult1AccessUtilities()
                .insertSKMSCoreConfig(pkgId, ServerUtility.getSystemVersionId(), scoringVersion, scoreConfigData);
        logger.info("eSKM UPDATE: ScoreConfig is inserted into database. {}",
                scoreConfigData.getScoreConfigDataLog());

        // Throws NullPointerException when the package has no AdminData for this admin code.
        PackageAdminData pkgAdminData = getPackageAdminData();
        AdminData adData = pkgAdminData.getAdminData(adminCode);
        adData.addESKMVersion(scoringVersion);
        adData.setESKMLoadedTimestamp(System.currentTimeMillis());
        // The cache timestamp follows the package's latest eSKM load, not the time of this call.
        this.setLoadTimestamp(pkgAdminData.getLatestSKMLoadedTimestamp());
    }

    /**
     * Load ScoreConfig for the active admin in package
     */
    public void loadScoreConfig() {
        // Clearing first means admins not active any more are not kept, and every active admin is
        // reloaded.
        skmScoreMap.clear();
        loadScoreConfig(getPackageAdminData().getActiveAdmin());
    }

    /**
     * Load ScoreConfig for the active admin in package
     * 
     * @param adminData
     *            PackageAdminData
     */
    public void loadScoreConfig(PackageAdminData adminData) {
        skmScoreMap.clear();
        loadScoreConfig(adminData.getActiveAdmin());
    }

    /**
     * Load ScoreConfig for the admins which are not loaded yet. ScoreConfig will be loaded in this order.
     * 
     * 1. db for each admin
     * 2. eSKM for each admin
     * 
     * Admins which are in cache but not active any more will be removed from cache
     * 
     * @param adminList
     *            List<AdminData>
     */
    public void loadScoreConfig(List<AdminData> adminList) {

        PackageAdminData pkgAdminData = getPackageAdminData();

        List<AdminData> adminsToLoad = new ArrayList<AdminData>();
        // With an empty cache every admin in the list is loaded; otherwise only admins whose code
        // is not yet a key are loaded.
        if (skmScoreMap.size() <= 0) {
            adminsToLoad = adminList;
        } else {
            // discover newly Activated admins which are not yet loaded
            for (AdminData admin : adminList) {
                boolean found = false;
                for (String adminCode : skmScoreMap.keySet()) {
                    if (admin.getAdminCode().equals(adminCode)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    adminsToLoad.add(admin);
                }
            }
        }

        // find admin which are not active any more. remember them and remove ScoreConfigs after load other
        List<String> adminsToRemove = new ArrayList<String>();
        if (skmScoreMap.size() > 0) {
            Set<String> activeAdmins = new HashSet<String>();
            List<AdminData> activeAdminList = pkgAdminData.getActiveAdmin();
            for (AdminData admin : activeAdminList)
                activeAdmins.add(admin.getAdminCode());
            for (String loadedAdmin : skmScoreMap.keySet()) {
                if (!activeAdmins.contains(loadedAdmin))
                    adminsToRemove.add(loadedAdmin);
            }
        }

        long activationTimestamp = System.currentTimeMillis();
        String eskmUrl = ServerProperties.geteSKMWebServiceURL();

        logger.info("eSKM: start loading ScoreConfig ......");

        for (AdminData adminData : adminsToLoad) {

            // 1. Load ScoreConfig from db
            boolean isLoaded = loadScoreConfigFromDb(adminData, activationTimestamp);

            // 2. If ScoreConfig of new admin and old admin are having same dates. remove old admin
            if (isLoaded) {
                String adminCodeToRemove = findOverlappingAdminCode(
                        adminData.getAdminCode(), adminData.getAdjAdminEndDate());
                if (adminCodeToRemove != null) {
                    skmScoreMap.remove(adminCodeToRemove);
                    logger.info("eSKM: loadScoreConfig(): ScoreConfig {} is removed", adminCodeToRemove);
                }
            }

            // 3. Load ScoreConfig from url if
            // a) no ScoreConfig was retrieved from db
            // b) ESKMCheckOnServerStart was true and admin was not past yet
            if (!isLoaded
                    || (ServerProperties.isESKMCheckOnServerStart() && adminData.getAdjAdminEndDate() > activationTimestamp)) {
                loadScoreConfigFromUrl(eskmUrl, pkgAdminData.getProgramSystemCode(),
                        pkgAdminData.getTestCode(), adminData, activationTimestamp);
            }

        }

        // This throws when neither db nor eSKM gave any ScoreConfig, which aborts the load before
        // stale admins are removed.
        if (skmScoreMap.size() == 0) {
            logger.info("eSKM: No ScoreConfig object is available {}", pkgId);
            throw new PackageCacheException("No ScoreConfig object is available");
        }

        // remove the ScoreConfig of the admins which are not active now
        for (String aCode : adminsToRemove) {
            skmScoreMap.remove(aCode);
            logger.info("eSKM: ScoreConfig is removed. adminCode = {}", aCode);
        }

        // optimization: remove outdated score config objects for all admins
        optimizeAllScoreConfigs("eSKM: Optimizing the ScoreConfig loading list for loadScoreConfig(List<AdminData>)");

        logger.info("eSKM: complete loading ScoreConfig");
    }

    /**
     * Load ScoreConfig from eSKM service.
     * A cached ScoreConfig of another admin with the same AdjAdminEndDate is removed
     * 
     * @param webServiceURL
     * @param programCode
     * @param testCode
     * @param adminData
     */
    private void loadScoreConfigFromUrl(String webServiceURL, String programCode, String testCode,
            AdminData adminData, long activationTimestamp) {
        logger.info("eSKM: loading ScoreConfig from URL = {}, admin = {}", webServiceURL,
                adminData.getAdminCode());

        // The overlapping admin is looked up before the service call but removed only after it
        // succeeds, so a failed call keeps the old admin's ScoreConfig.
        String adminCodeToRemove = findOverlappingAdminCode(adminData.getAdminCode(), adminData.getAdjAdminEndDate());

        try {
            ScoreConfig scoreConfig = null;
            scoreConfig = ScoreConfigDataService.getScoreConfig(webServiceURL,
                    programCode, testCode, adminData.getAdminCode(), pkgId);

            // Remove the overlapping admin if any.
            // This is done after the new ScoreConfig is retrieved successfully
            if (adminCodeToRemove != null) {
                skmScoreMap.remove(adminCodeToRemove);
                logger.info("eSKM: loadScoreConfigFromESKM(): ScoreConfig {} is removed", adminCodeToRemove);
            }

            ScoreConfigData scoreConfigData = new ScoreConfigData();
            scoreConfigData.setScoreConfig(scoreConfig);
            scoreConfigData.setCreateTimestamp(new Timestamp(activationTimestamp));
            scoreConfigData.setAdminCode(adminData.getAdminCode());
            scoreConfigData.setAdminStartDate(adminData.getAdjAdminStartDate());
            scoreConfigData.setAdminEndDate(adminData.getAdjAdminEndDate());
            scoreConfigData.setAdminLoadDate(adminData.getAdminLoadDate());
            scoreConfigData.setAdminExpDate(adminData.getAdminExpDate());
            scoreConfigData.setAdminCreateTime(adminData.getCreateTime());

            Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(scoreConfigData.getAdminCode());
            if (scoreVersionMap == null) {
                scoreVersionMap = new HashMap<String, ScoreConfigData>();
                skmScoreMap.put(adminData.getAdminCode(), scoreVersionMap);
            }
            FieldScoringTestInfo testInfo = scoreConfigData.getScoreConfig().getTestInfo();
            String scoringVersion = testInfo.getScoringVersion();
            // A version already in the cache is kept as is: it is not replaced, not written to the
            // database again, and the load timestamp is left alone.
            if (scoreVersionMap.get(scoringVersion) == null) {
                scoreVersionMap.put(scoringVersion, scoreConfigData);
                adminData.addESKMVersion(scoringVersion);
                adminData.setESKMLoadedTimestamp(activationTimestamp);
                logger.info("eSKM Cache: ScoreConfig is loaded from eSKM. {}",
                        scoreConfigData.getScoreConfigDataLog());

                // Save score config to database if score config object loaded from eSKM web service
                ServerUtility.getResult1AccessUtilities()
                        .insertSKMSCoreConfig(pkgId, ServerUtility.getSystemVersionId(), scoringVersion,
                        scoreConfigData);
                logger.info("eSKM Cache: ScoreConfig version {} is inserted into database.",
                        scoringVersion);
            } else {
                logger.info("eSKM Cache: ScoreConfig version {}  from eSKM is already loaded.",
                        scoringVersion);
            }
        } catch (RuntimeException e) {
            logger.error("eSKM: loadScoreConfigFromESKM()", e);
        }
    }

    /**
     * Find the overlapping admin code. Two admins are overlapping if they have the same AdjAdminEndDate
     * 
     * @param curAdminCode
     * @param endDate
     * @return the admin code of the first overlapping admin, null if none
     */
    private String findOverlappingAdminCode(String curAdminCode, long endDate) {
        String adminCodeToRemove = null;
        for (Map<String, ScoreConfigData> scoreMapForAdmin : skmScoreMap.values()) {
            for (ScoreConfigData data : scoreMapForAdmin.values()) {
                // Entries of the current admin are skipped so an admin is never reported as
                // overlapping itself.
                if (!data.getAdminCode().equals(curAdminCode)) {
                    // An end date of 0 never counts as an overlap, so admins without an end date
                    // never displace each other.
                    if (endDate != 0 && data.getAdminEndDate() == endDate) {
                        return data.getAdminCode();
                    }
                }
            }
        }
        return adminCodeToRemove;
    }

    /**
     * Load ScoreConfig of all versions from db for a given admin
     * 
     * @param adminData
     * @param loadTimestamp
     * @return true if any ScoreConfig was loaded from db
     */
    private boolean loadScoreConfigFromDb(AdminData adminData, long loadTimestamp) {
        boolean isLoaded = false;
        try {
            logger.info("eSKM: loading ScoreConfig from DB. admin = {}", adminData.getAdminCode());
            List<ScoreConfigData> scoreConfigDataList = ServerUtility.getResult1AccessUtilities()
                    .getSKMScoreConfig(pkgId, adminData, ServerUtility.getSystemVersionId());

            if (scoreConfigDataList != null && scoreConfigDataList.size() > 0) {
                isLoaded = true;
                Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminData.getAdminCode());
                if (scoreVersionMap == null) {
                    scoreVersionMap = new HashMap<String, ScoreConfigData>();
                    this.skmScoreMap.put(adminData.getAdminCode(), scoreVersionMap);
                }
                for (ScoreConfigData data : scoreConfigDataList) {
                    scoreVersionMap.put(data.getScoringVersion(), data);
                    adminData.addESKMVersion(data.getScoringVersion());
                    logger.info("eSKM Cache: ScoreConfig version [{}] is loaded from DB",
                            data.getScoreConfigDataLog());
                }
                adminData.setESKMLoadedTimestamp(loadTimestamp);
            }
        } catch (Exception e) {
            logger.info("loadScoreConfigFromDB()", e);
        }

        return isLoaded;
    }

    public void clear() {
        skmScoreMap.clear();
    }

    @Override
    public String getIdentifier() {
        return "eSKM";
    }

    @Override
    public boolean isLoaded() {
        // always true
        return true;
    }

    @Override
    public String getStatusMessage() {
        return skmScoreMap.size() == 0 ? "Loaded/No Data" : "Loaded";
    }

    /**
     * Get the ScoreConfigSession of the latest version for an adminCode
     * 
     * @return ScoreConfigSession null if adminCode is not yet in cache
     */
    public synchronized ScoreConfigSession getScoreConfigSession(String adminCode) {
        if (adminCode == null) {
            logger.info("eSKM Cache: AdminCode can't be null");
            return null;
        }

        Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
        if (scoreVersionMap == null) {

            // try to load from file if the container type is 3 and this admincode never loaded
            if (ServerProperties.getContainerType() == 3) {
                try {
                    CacheLoader.getInstance().loadScoreConfigFromFile(pkgId);
                    scoreVersionMap = skmScoreMap.get(adminCode);
                } catch (Exception e) {
                    logger.error("eSKM Cache", e);
                    return null;
                }
            }
        }

        if (scoreVersionMap == null) {
            logger.info("eSKM Cache: No ScoreConfig matches the adminCode = {}", adminCode);
            logScoreConfigMap();
            return null;
        }
        // For container type 3, remove ScoreConfig of past admin
        if (ServerProperties.getContainerType() == 3) {
            removePastAdmin();
        }

        // Keys are expected to look like "<adminCode>.<number>", e.g. "A1.3" and "A1.12"; the
        // numbers are compared as integers, so 12 wins over 3 even though "12" sorts before "3" as
        // a string.
        TreeSet<Integer> versions = new TreeSet<Integer>();
        int index = 0;
        for (String aAdminCodePlusVersion : scoreVersionMap.keySet()) {

            // only versions that start with the admin code are considered
            if (aAdminCodePlusVersion.startsWith(adminCode)) {
                // indexOf returns -1 when there is no dot, so index becomes 0 and the whole key is
                // parsed.
                index = aAdminCodePlusVersion.indexOf(".") + 1;
                versions.add(Integer.parseInt(aAdminCodePlusVersion.substring(index)));
            }
        }

        if (versions.size() == 0) {
            logger.info("eSKM Cache: No ScoreConfig matches the adminCode = {}", adminCode);
            logScoreConfigMap();
            return null;
        }

        int maxVersion = versions.last();
        String admincodePlusVersion = adminCode + "." + maxVersion;
        ScoreConfigData data = scoreVersionMap.get(admincodePlusVersion);
        return ScoreConfigSessionManager.getScoreConfigSession(data.getScoreConfig());
    }

    /**
     * Remove past admin
     */
    public void removePastAdmin() {
        long currentTimestamp = System.currentTimeMillis();
        List<String> toDelete = new ArrayList<String>();
        // The labelled break stops at the first expired entry, so toDelete never holds more than
        // one admin code.
        outer: for (Map<String, ScoreConfigData> scoreVersionMap : skmScoreMap.values()) {
            for (ScoreConfigData data : scoreVersionMap.values()) {
                if (data.getAdminExpDate() <= currentTimestamp) {
                    logger.info("eSKM Cache: ScoreConfig is removed. adminCode = {}, end = {}",
                            data.getAdminCode(), data.getAdminExpDate());
                    toDelete.add(data.getAdminCode());
                    break outer; // we remove only one admin at a time
                }
            }
        }

        for (String aCode : toDelete)
            skmScoreMap.remove(aCode);
    }

    /**
     * Get Score Config Session by admin code and version
     * 
     * @param adminCode
     * @param scoringVersion
     * @return ScoreConfigSession null if not exist in the cache
     */
    public synchronized ScoreConfigSession getScoreConfigSession(String adminCode, String scoringVersion) {
        Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
        if (scoreVersionMap != null) {
            ScoreConfigData data = scoreVersionMap.get(scoringVersion);
            if (data != null) {
                return ScoreConfigSessionManager.getScoreConfigSession(data.getScoreConfig());
            }
        }
        return null;
    }

    /**
     * Get ScoreConfigData Object by admin code and version
     * 
     * @param adminCode
     * @param scoringVersion
     * @return null if not exist
     */
    public synchronized ScoreConfigData getScoreConfig(String adminCode, String scoringVersion) {
        Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
        if (scoreVersionMap != null) {
            return scoreVersionMap.get(scoringVersion);
        }
        return null;
    }

    /**
     * Get ScoreConfig object by admin code and a list of version
     * 
     * @param adminCode
     * @param scoringVersions
     * @return. If there is no data, return an empty list
     */
    public synchronized List<ScoreConfigData> getScoreConfig(String adminCode, List<String> scoringVersions) {
        Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
        List<ScoreConfigData> configData = new ArrayList<ScoreConfigData>();
        // An admin code that is not cached gives an empty list.
        if (scoreVersionMap == null) {
            return configData;
        }
        for (String aVersion : scoringVersions) {
            ScoreConfigData data = scoreVersionMap.get(aVersion);
            if (data != null)
                configData.add(data);
        }
        return configData;
    }

    /**
     * Add a list of ScoreConfig.
     * ScoreConfig with the same version will be replaced
     * ScoreConfig with different version will be added
     * 
     * @param adminCode
     * @param scoreConfigs
     * @param optimize
     */
    public synchronized void addScoreConfig(String adminCode,
            List<ScoreConfigData> scoreConfigs,
            boolean optimize) {
        if (scoreConfigs != null && scoreConfigs.size() > 0) {
            Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
            if (scoreVersionMap == null) {
                scoreVersionMap = new HashMap<String, ScoreConfigData>();
                skmScoreMap.put(adminCode, scoreVersionMap);
            }

            for (ScoreConfigData data : scoreConfigs) {
                scoreVersionMap.put(data.getScoringVersion(), data);
                logger.info("eSKM UPDATE: ScoreConfig is added to the cache. {}",
                        data.getScoreConfigDataLog());
            }

            if (optimize) {
                removeOutdatedScoreConfigs(adminCode,
                        "eSKM UPDATE: Optimizing the ScoreConfig loading list for addScoreConfig()");
            }
        }
    }

    /**
     * Remove ScoreConfigData object
     * All ScoreConfig except the ones in scoringVersions will be deleted
     * 
     * @param adminCode
     * @param scoringVersions
     *            null means remove nothing
     */
    public synchronized void removeScoreConfig(String adminCode, List<String> scoringVersions) {
        if (scoringVersions != null) {
            Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
            Set<String> toKeep = new HashSet<String>(scoringVersions);
            List<String> toRemove = new ArrayList<String>();
            // Throws NullPointerException when the admin code is not cached. An empty list removes
            // every version and then the admin itself.
            for (String version : scoreVersionMap.keySet()) {
                if (!toKeep.contains(version))
                    toRemove.add(version);
            }
            for (String version : toRemove)
                scoreVersionMap.remove(version);

            // An admin left with no versions is dropped so it no longer counts as loaded.
            if (scoreVersionMap.size() == 0) {
                skmScoreMap.remove(adminCode);
            }
            if (toRemove.size() > 0) {
                logger.info("eSKM Cache: ScoreConfig {} are removed", toRemove);
            }
        }
    }

    public List<String> getLoadedScoreVersions(String adminCode) {
        Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
        // Throws NullPointerException when the admin code is not cached.
        return new ArrayList<String>(scoreVersionMap.keySet());
    }

    /**
     * Remove all ScoreConfig of an admin from the cache
     * 
     * @param adminCode
     */
    public void unloadScoreConfigObject(String adminCode) {
        skmScoreMap.remove(adminCode);
    }

    public List<String> getLoadedAdminList() {
        List<String> retList = null;
        if (skmScoreMap.size() > 0) {
            retList = new ArrayList<String>(skmScoreMap.keySet());
        } else {
            retList = new ArrayList<String>();
        }

        return retList;
    }

    private void optimizeAllScoreConfigs(String reason) {
        for (String adminCode : skmScoreMap.keySet()) {
            removeOutdatedScoreConfigs(adminCode, reason);
        }
    }
    
    /**
     * Remove old ScoreConfig for the same admin if the ScoreConfig has a later version
     * 
     * @param adminCode
     */
    private void removeOutdatedScoreConfigs(String adminCode, String reason) {
        PackageAdminData pkgAdminData = getPackageAdminData();
        AdminData adminData = pkgAdminData.getAdminData(adminCode);
        // Without AdminData there is no start date to judge against, so nothing is pruned.
        if (adminData == null) {
            logger.info("eSKM Cache: can't find the AdminData for adminCode = {}", adminCode);
            return;
        }

        Map<String, ScoreConfigData> scoreVersionMap = skmScoreMap.get(adminCode);
        // A copy is passed so the helper's view is not affected by the removals below.
        List<ScoreConfigData> scoreConfigDataList = new ArrayList<ScoreConfigData>(scoreVersionMap.values());
        List<String> versionsToDelete = ServerUtility.getOutdatedScoreConfigObject(
                adminData.getAdjAdminStartDate(), scoreConfigDataList, reason+". Admin = "+adminCode);
        for (String versionToDelete : versionsToDelete) {
            scoreVersionMap.remove(versionToDelete);
            adminData.removeESKMVersion(versionToDelete);
            logger.info("eSKM Cache: ScoreConfig version = {} is removed", versionToDelete);
        }
    }

    private PackageAdminData getPackageAdminData() {
        PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
        if (pkgAdminData == null) {
            // Fallback for a package still in CacheLoader; throws NullPointerException if the
            // package is in neither place.
            HashMap pkgCache = (HashMap) CacheLoader.getInstance().getPackageCache().get(pkgId);
            pkgAdminData = (PackageAdminData) pkgCache.get("PACKAGE_INFO");
            logger.info("eSKM: PackageAdminData is retrieved from CacheLoader");
        }
        return pkgAdminData;
    }

    /**
     * Dump ScoreConfig map
     */
    private void logScoreConfigMap() {
        logger.info("eSKM ScoreConfig Map:");
        for (String adminCode : skmScoreMap.keySet()) {
            logger.info("  admin = {}", adminCode);
            for (String version : skmScoreMap.get(adminCode).keySet()) {
                logger.info("    version = {}", version);
            }
        }
    }

}
