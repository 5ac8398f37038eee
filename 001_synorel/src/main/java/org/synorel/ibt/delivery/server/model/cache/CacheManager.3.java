package org.synorel.ibt.delivery.server.model.cache;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumInstruction;
import org.synorel.ibt.cacheserver.common.instruction.GetPkgChecksumResponse;
import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.request.GetAdminData;
import org.synorel.ibt.utilities.common.request.GetBlockForm;
import org.synorel.ibt.utilities.common.request.GetPackage;
import org.synorel.ibt.utilities.common.request.GetScoreConfig;
import org.synorel.ibt.utilities.common.request.GetTestConfiguration;
import org.synorel.mst.cache.AdminCacheManager;
import org.synorel.mst.cache.AdminControlDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManager extends PackageCacheBaseImpl
{
    private static final Logger Log = LoggerFactory.getLogger(CacheManager.class);

    private void synchronizePackage(PackageAdminData remotePkgData) throws Exception
    {
        String instance = ServerUtility.convertLocalhostURL(ServerProperties.getServerId());
        PackageAdminData localPkgData = getLoadedPackage(remotePkgData.getPkgId());

        Log.info("PACKAGE CACHE: local package - {}", localPkgData);
        Log.info("PACKAGE CACHE: remote package - {}", remotePkgData);

        // Cache option values are compared by exact string, so a different case or spelling
        // matches none of these branches.
        if (ServerProperties.getCacheOption().equals("SLAVE"))
        {
            //*** use the remote url ***
            setRemoteURL(remotePkgData);
        }
        // On a backup master with an existing local copy, the local last access time is carried
        // onto the remote data before it replaces the cached PACKAGE_INFO, so access tracking is
        // not lost to the remote value.
        if (ServerProperties.getCacheOption().equals("BACKUP-MASTER") && localPkgData != null)
        {
            //*** copy local last access time to remote ***
            remotePkgData.resetLastAccessTimestamp();
            remotePkgData.setLastAccessTimestamp(localPkgData.getLastAccessTimestamp());
            //*** store remote package data in cache ***
            putCache(remotePkgData.getPkgId(), "PACKAGE_INFO", remotePkgData);
        }

        // The semaphore is created only the first time this package is seen locally, before it is
        // loaded.
        if (localPkgData == null)
        {
            createSemaphore(remotePkgData.getPkgId());
        }

        // A full reload happens when the package is new here or its loaded timestamp differs from
        // the remote one; otherwise only the admin, test config, eSKM and block form differences
        // are applied in place.
        if (localPkgData == null || remotePkgData.getLoadedTimestamp() != localPkgData.getLoadedTimestamp())
        {
            GetPackage reqGetPackage = new GetPackage(instance, ServerProperties.getCacheOption(), remotePkgData.getPkgId());

            reqGetPackage.setRemoteURL(remotePkgData.getURL());

            // The response is cast unchecked; a reply of another type fails here with a
            // ClassCastException and the package is not updated.
            HashMap<String, Object> packageList = (HashMap<String, Object>) ServerUtility.sendRequestCFSession(reqGetPackage);

            //*** update package data with new timestamp ***
            setPackage(remotePkgData.getPkgId(), packageList, instance, System.currentTimeMillis());

            // Only MST packages carry admin control definitions; they are loaded for all active
            // admin codes of every test set in one request.
            if (remotePkgData.getPkgStructure().equals("MST"))
            {
                //*** load acd for MST package ***
                GetAdminData reqGetAdminData = new GetAdminData(instance, remotePkgData.getPkgId(), remotePkgData.getTestSetIdList(false), remotePkgData.getActiveAdminCodeList());
                List<AdminControlDef> acdList = (List<AdminControlDef>) ServerUtility.sendRequestCFSession(reqGetAdminData);
                AdminCacheManager.getInstance().loadACD(acdList);
            }

            GetPkgChecksumResponse checksum = (GetPkgChecksumResponse) ServerUtility.sendRequestCFSession(new GetPkgChecksumInstruction(remotePkgData.getPkgId()));
            // The checksum list may be null; the log reports it as "null" rather than failing, and
            // the null list is still stored below.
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

            for (String testSetId : remotePkgData.getTestSetIdList(false))
            {
                Log.info("PACKAGE CACHE: synchronizing {}", testSetId);
                TestSetAdminData remoteTestSet = remotePkgData.getTestSetAdminData(testSetId);
                TestSetAdminData localTestSet = localPkgData.getTestSetAdminData(testSetId);

                // The returned list can hold several entries per admin, one per process type, so
                // each block below is a separate check rather than an else-if chain.
                List<ProcessAdminData> adminListToProcess = findAdminToProcess(remoteTestSet, remotePkgData.getAdminList(), localTestSet, localPkgData.getAdminList());

                boolean isProcessTestConfig = false;
                boolean isProcessScoreConfig = false;

                for (ProcessAdminData processAdminData : adminListToProcess)
                {
                    Log.info("PACKAGE CACHE: synchronizing admin, {}, {}, {}", processAdminData.getTestSetId(), processAdminData.getAdminCode(), processAdminData.getProcessType());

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

                        // Test configs are refreshed or removed only when the package content is
                        // loaded locally; otherwise only the admin data changes.
                        if (localPkgData.isPackageLoaded())
                        {
                            // An update time of 0 marks an admin with no test config, so the
                            // cached entry is dropped instead of fetched.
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

                    // ACD is fetched when the package is loaded or the remote package loads on
                    // demand, so on-demand packages get their ACD even before loading.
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
                            // An empty eSKM version list means the admin has no score config, so
                            // all of its cached score config objects are unloaded.
                            if (!remoteTestSet.getESKMVersion(processAdminData.getAdminCode()).isEmpty())
                            {
                                //*** get updated eSKM ***
                                List<String> newSKMList = processAdminData.getESKMList();

                                // Only the newly listed eSKM items are fetched; an empty list
                                // skips the request but still runs the removal step below.
                                if (newSKMList.size() > 0)
                                {
                                    GetScoreConfig reqGetScoreConfig = new GetScoreConfig(instance, processAdminData.getPkgId(), processAdminData.getTestSetId(), processAdminData.getAdminCode(), newSKMList);
                                    List<ScoreConfigData> scoreConfigs = (List<ScoreConfigData>) ServerUtility.sendRequestCFSession(reqGetScoreConfig);

                                    cache.addScoreConfig(processAdminData.getAdminCode(), scoreConfigs, true);
                                    Log.info("PACKAGE CACHE: eSKM ScoreConfig is added {}.{} - {} ", processAdminData.getPkgId(), processAdminData.getTestSetId(), newSKMList);
                                }

                                //*** remove inactive eSKM items ***
                                List<String> scList = remoteTestSet.getESKMVersion(processAdminData.getAdminCode());
                                // Cached score configs for this admin that are not in the remote
                                // version list are removed.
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

                    if (processAdminData.getProcessType().equals("Delete Admin"))
                    {
                        ESKMCache cache;

                        if (localPkgData.isPackageLoaded())
                        {
                            TestConfigCache tcCache;

                            // MST packages hold admin data as ACD, other packages as test configs,
                            // so only one of the two is removed.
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

                            // eSKM score configs are unloaded only when the local package uses the
                            // eSKM score module.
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

                if (isProcessTestConfig && localPkgData.isPackageLoaded())
                {
                    Log.info("PACKAGE CACHE: Test Config cache is updated {}.{}", remotePkgData.getPkgId(), testSetId);
                }

                //*** check if block form updated ***
                if (remoteTestSet.getBlockFormUpdateTime() != localTestSet.getBlockFormUpdateTime())
                {
                    // The local test set metadata is updated whether or not the package is loaded;
                    // the block forms themselves are fetched only for a loaded package.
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
                GetPkgChecksumResponse checksum = (GetPkgChecksumResponse) ServerUtility.sendRequestCFSession(new GetPkgChecksumInstruction(remotePkgData.getPkgId()));
                CacheServiceHandler.getDataManager().setMD5Checksum(remotePkgData.getPkgId(), checksum.getChecksums());

                Log.info("PACKAGE CACHE: Package {} MD5 checksum is updated", remotePkgData.getPkgId());
            }

            //*** update local package data ***
            updatePackageAdminData(remotePkgData);

            Log.info("PACKAGE CACHE: local package synchronization - {}", localPkgData);
        }
    }

}
