package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.mst.cache.AdminCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages the cache (CRUD).
 *
 */
public class CacheManager extends PackageCacheBaseImpl {
    /** Logger. */
    private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);
    
    /**
     * Synchronize package admin data between package admin data (from file) and package admin data (loaded).
     * 
     * @param padFile Package admin data from package file
     * @throws Exception if a package file cannot be read or loaded
     */
    private void synchronizePackageWithFile(PackageAdminData padFile) throws Exception {
        String pkgId = padFile.getPkgId();
        PackageAdminData padLoaded = this.getLoadedPackage(pkgId);
        Log.info("PACKAGE CACHE SYNCH: starting synchronization {}", pkgId);
        Log.info("PACKAGE CACHE SYNCH: package local - {}", padLoaded);
        Log.info("PACKAGE CACHE SYNCH: package file - {}", padFile);
        
        // A semaphore is created only for a package seen for the first time, before its cache
        // entry exists.
        if (padLoaded == null) {
            this.createSemaphore(pkgId);
        } 
        
        if (padLoaded == null) {
            Log.info("PACKAGE CACHE SYNCH: loading package [{}] ...", pkgId);
            
            // A newly cached package starts with a fresh access timestamp.
            padFile.resetLastAccessTimestamp();
            HashMap<String, Object> pkgMap = new HashMap<>();
            pkgMap.put("PACKAGE_INFO", padFile);
            
            // A load-on-demand package caches only its PAD here, marked as not loaded. A full
            // package is read from file at once, and the map returned by the loader replaces the
            // PAD-only map.
            if (padFile.isLoadOnDemand()) {
                padFile.setPackageLoaded(false);
                padFile.setLoadedOnDemandTimestamp(System.currentTimeMillis());
                Log.info("PACKAGE CACHE SYNCH: PAD [{}] is loaded", pkgId);
            } else {
                padFile.setPackageLoaded(true);
                pkgMap = CacheLoader.getInstance().loadPackageFromFile(padFile);
                Log.info("PACKAGE CACHE SYNCH: Package [{}] is loaded", pkgId);
            }

            // ACD is loaded for MST packages unless the package is load-on-demand and already has
            // a non-zero ACD download time.
            if (padFile.getPkgStructure().equals("MST") && (!padFile.isLoadOnDemand() || padFile.getACDDownloadTime() == 0)) {
                CacheLoader.getInstance().loadACDFromFile(padFile);
                
                for (String tssId : padFile.getTestSetIdList(false)) {
                    TestSetAdminData tss = padFile.getTestSetAdminData(tssId);
                    tss.setACDLoadedTimestamp(System.currentTimeMillis());
                }
            }
            
            // The package map is published only after all loading succeeds. If a read throws,
            // nothing is cached for a new package.
            this.setPackage(padFile.getPkgId(), pkgMap);
        } else {
            Log.info("PACKAGE CACHE SYNCH: synchronize package [{}] ...", pkgId);
            
            // The change list is computed against the old loaded data before the new PAD replaces
            // it in the cache.
            List<ProcessAdminData> processList = this.comparePackageAdminData(padFile, padLoaded);
            // The loaded flag and last access time carry over from the loaded PAD, so a re-read
            // file does not reset load state or idle tracking.
            padFile.setPackageLoaded(padLoaded.isPackageLoaded());
            padFile.setLastAccessTimestamp(padLoaded.getLastAccessTimestamp());
            // From here on, the cache entry holds padFile. Later timestamp updates on tssFile are
            // visible through the cache. Updates on tssLoaded go to the replaced object.
            this.getPackage(pkgId).put("PACKAGE_INFO", padFile);
            Log.info("PACKAGE CACHE SYNCH: PAD [{}] is updated", pkgId);
            
            // One timestamp is shared by all changes in this batch. The "New Admin" and "Update
            // Admin" branches read the clock separately.
            long currTime = System.currentTimeMillis(); 
            for (ProcessAdminData processData : processList) {
                String testSetId = processData.getTestSetId();
                String adminCode = processData.getAdminCode();
                TestSetAdminData tssFile = padFile.getTestSetAdminData(testSetId);
                TestSetAdminData tssLoaded = padLoaded.getTestSetAdminData(testSetId);
                Log.info("PACKAGE CACHE SYNCH: processing ...; pkgId = {}, testSetId = {}, adminCode = {}, type = {}, isPackageLoaded = {}", 
                        pkgId, testSetId, adminCode, processData.getProcessType(), padLoaded.isPackageLoaded());
                
                switch (processData.getProcessType()) {
                case "New Admin":
                    if (padLoaded.isPackageLoaded()) {
                        // A test config update time of 0 is treated as "no test config for this
                        // admin", so nothing is read.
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
                            // The final argument is passed as true in every branch that adds score
                            // configs here.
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
                case "Update Admin":
                    // A package that is not loaded has no caches to update. Only the PAD
                    // replacement above applies to it.
                    if (padLoaded.isPackageLoaded()) {
                        TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                        File file = padFile.getTestConfigFile(testSetId, adminCode);
                        TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, padFile.getKeyPassword());
                        tcCache.setTestConfigData(adminCode, data);
                        tssFile.setTestConfigLoadedTimestamp(System.currentTimeMillis());
                        Log.info("PACKAGE CACHE SYNCH: test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
                                pkgId, testSetId, adminCode, file.getPath());
                        
                        // Unlike "New Admin", this branch does not check for the eSKM score module
                        // before reading score files.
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
                case "Delete Admin":
                    if (padLoaded.isPackageLoaded()) {
                        // MST packages keep admin content in the ACD cache and other packages keep
                        // it in the test config cache, so only one of them is cleared.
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
                    // This message is logged even when the package is not loaded and nothing was
                    // removed.
                    Log.info("PACKAGE CACHE SYNCH: Admin is removed. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                    break;
                case "Test Config":
                    if (padLoaded.isPackageLoaded()) {
                        File file = padFile.getTestConfigFile(testSetId, adminCode);
                        TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, padFile.getKeyPassword());
                        TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                        tcCache.setTestConfigData(adminCode, data);
                        // These timestamps are set on tssLoaded, not on the tssFile now held in
                        // the cache.
                        tssLoaded.setTestConfigLoadedTimestamp(currTime);
                        Log.info("PACKAGE CACHE SYNCH: test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
                                pkgId, testSetId, adminCode, file.getPath());
                    } 
                    break;
                case "ScoreConfig Object":
                    // This cache is looked up before the loaded check. The variable is also reused
                    // by the "Admin Inactive To Active" case, because switch cases share one
                    // scope.
                    ESKMCache cache = this.getESKMCache(padFile.getPkgId(), testSetId);
                    if (padLoaded.isPackageLoaded()) {
                        // Only the score versions that the comparison found as new are read and
                        // added.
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
                    // ACD is refreshed for load-on-demand packages even when they are not loaded.
                    if (padLoaded.isPackageLoaded() || padFile.isLoadOnDemand()) {
                        CacheLoader.getInstance().loadACDFromFile(padFile, testSetId, adminCode);
                        tssLoaded.setACDLoadedTimestamp(currTime);
                        Log.info("PACKAGE CACHE SYNCH: ACD is updated. pkgId = {}, testSetId = {}, adminCode = {}", pkgId, testSetId, adminCode);
                    } 
                    break;
                case "Admin Active To Inactive":
                    // The null checks let deactivation proceed when a cache for this test set does
                    // not exist. The ACD unload runs regardless.
                    TestConfigCache tcCache = this.getTestConfigCache(pkgId, testSetId);
                    if (tcCache != null) {
                        tcCache.removeAdmin(adminCode);
                        tssLoaded.removeTestConfigUpdateTime(adminCode);
                        // Resetting loaded timestamps to 0 marks these parts as not loaded for
                        // this test set.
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
                    // Test config and score are reloaded only for packages that are not
                    // load-on-demand. Only the "Legacy" structure reloads test config.
                    if (!padLoaded.isLoadOnDemand()) {
                        if (padLoaded.getPkgStructure().equals("Legacy")) {
                            // Files and versions come from padLoaded, the previous state, rather
                            // than from padFile.
                            File file = padLoaded.getTestConfigFile(testSetId, adminCode);
                            TestConfigData data = (TestConfigData) ServerUtility.getPackageFileAccess().readObjectFromFile(file, padLoaded.getKeyPassword());
                            tcCache = this.getTestConfigCache(pkgId, testSetId);
                            tcCache.setTestConfigData(adminCode, data);
                            tssLoaded.setTestConfigLoadedTimestamp(currTime);
                            Log.info("PACKAGE CACHE SYNCH (inactive to active): test config is loaded. pkgId = {}, testSetId = {}, adminCode = {}, file = {}",
                                    pkgId, testSetId, adminCode, file.getPath());
                        }
                     
                        cache = this.getESKMCache(pkgId, testSetId);
                        // Score versions are taken from the loaded test-set data for this admin.
                        // Every listed version is read again.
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
                    
                    // For MST, ACD is reloaded whether or not the package is load-on-demand.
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
        String pkgId = padFile.getPkgId();
        Log.info("Compare PAD (File): PAD File = {}", padFile);
        Log.info("Compare PAD (File): PAD Loaded = {}", padLoaded);
        
        // A set is used because the outer loop runs once per test set while admins are
        // package-wide. Duplicate entries collapse only as far as ProcessAdminData equality
        // allows.
        Set<ProcessAdminData> resultSet = new HashSet<ProcessAdminData>();
        // Every admin in the file is compared once per test set in the file, so each change
        // appears per test set id.
        for (String testSetId : padFile.getTestSetIdList(false)) {
            TestSetAdminData tssFile = padFile.getTestSetAdminData(testSetId);
            // tssLoaded comes from the loaded PAD. A test set that exists only in the file yields
            // the value that getTestSetAdminData returns for an unknown id.
            TestSetAdminData tssLoaded = padLoaded.getTestSetAdminData(testSetId);
            
            for (AdminData adminDataFile : padFile.getAdminList()) {
                String adminCode = adminDataFile.getAdminCode();
                AdminData adminLoaded = padLoaded.getAdminData(adminCode);
                
                if (adminLoaded == null) {
                    Log.info("Compare PAD (File): admin file = {}, admin loaded = null, loaded admin size = {}", adminCode, padLoaded.getAdminList().size());
                    // check previous update admin
                    boolean isNewAdmin = true;
                    for (AdminData adminDataLoaded : padLoaded.getAdminList()) {
                        // An end date of 0 on either side never matches, so such admins always
                        // fall through to "New Admin".
                        if (adminDataLoaded.getAdminEndDate() != 0 && adminDataFile.getAdminEndDate() != 0) {
                            if (adminDataLoaded.getAdminEndDate() == adminDataFile.getAdminEndDate()) {
                                ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Update Admin");
                                data.setAdminData(adminDataFile);
                                resultSet.add(data);
                                // A file admin code that is missing from the loaded data, but
                                // shares a non-zero end date with a loaded admin, counts as a
                                // replacement of that admin. The new code gets "Update Admin" and
                                // the old code gets "Delete Admin". Only the first matching loaded
                                // admin is paired.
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
                    // Content comparison happens only when the admin is active on both sides. A
                    // status change is reported separately below, and for that admin it is the
                    // only change reported.
                    if (adminDataFile.isActive() && adminLoaded.isActive()) {
                        if (tssFile.getTestConfigUpdateTime(adminCode) != tssLoaded.getTestConfigUpdateTime(adminCode)) {
                            ProcessAdminData data = new ProcessAdminData(pkgId, testSetId, adminCode, "Test Config");
                            data.setAdminData(adminDataFile);
                            resultSet.add(data);
                            Log.info("Compare PAD (File): test config is updated with same admin. admin = {}", adminCode);
                        }
                        
                        if (padFile.getScoreModule().equals("eSKM")) {
                            // A new score entry is raised only when the versions differ and the
                            // file has at least one version not already loaded. Removed versions
                            // alone produce no entry.
                            if (!tssLoaded.compareESKMVersion(adminCode, tssFile.getESKMVersion(adminCode))) {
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
                            // ACD is reprocessed when its version changes or when the adjusted
                            // start or end date moves. The log tells a version update apart from a
                            // date extension.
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
        
        // The result is always a non-null list. It is empty when nothing differs.
        if (resultSet.size() > 0) {
            List<ProcessAdminData> list = new ArrayList<>(resultSet);
            // Sorting by process index sets the order in which synchronizePackageWithFile applies
            // the changes. Set iteration order is undefined, so the applied order depends only on
            // getProcessIndex.
            Collections.sort(list, Comparator.comparing(ProcessAdminData::getProcessIndex));
            return list;
        } 
        return new ArrayList<ProcessAdminData>();  
    }
}
