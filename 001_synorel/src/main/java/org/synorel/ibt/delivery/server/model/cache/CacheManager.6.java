package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.system.server.startup.SystemStartupInitializer;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManager extends PackageCacheBaseImpl
{
    private static final Logger Log  = LoggerFactory.getLogger(CacheManager.class);
    private CacheAccessInfo     cacheInfo = new CacheAccessInfo();
    private Thread              cachePollingThread;
    private boolean             isPollingThreadSuspend;
    private Map<String, ProgramData> programMap = new HashMap<String, ProgramData>();
    
    // return package id list which does not match with loaded packages
    private List<String> getPackageListExpired(List<PackageAdminData> pkgList)
    {
        // An empty admin list returns no expired packages at all, so loaded packages are kept
        // rather than all reported missing.
        if (pkgList.size() == 0)
            return new ArrayList<String>();
        
        // build map from administration database
        HashMap<String, PackageAdminData> map = new HashMap<String, PackageAdminData>();
        for (PackageAdminData data : pkgList)
            map.put(data.getPkgId(), data);
        
        // build a map of loaded packages
        HashMap<String, String> loadedPackage = new HashMap<String, String>();
        // Every package cache entry must carry a PackageAdminData under "PACKAGE_INFO"; an entry
        // without it fails here with a null pointer.
        for (HashMap<String, Object> data : getPackageCache().values())
        {
            PackageAdminData pkgAdminData = (PackageAdminData)data.get("PACKAGE_INFO");
            loadedPackage.put(pkgAdminData.getPkgId(), pkgAdminData.getInstanceId());
        }
        
        // find update status of loaded packages by comparing the instance id
        ArrayList<String> expiredList = new ArrayList<String>();
        // Only loaded packages are checked; packages in the admin list that are not loaded are
        // never reported by this method.
        for (String pkgId : loadedPackage.keySet())
        {
            PackageAdminData data = map.get(pkgId);
            // A loaded package is expired when the admin list no longer has it or its instance id
            // differs, ignoring case; e.g. loaded "A1" against admin "a1" is current, loaded "A1"
            // against "A2" is expired.
            if (data == null || ! data.getInstanceId().equalsIgnoreCase(loadedPackage.get(pkgId)))
                expiredList.add(pkgId);
        }
        return expiredList;
    }
    
    /**
     * Starts a background thread that repeatedly pulls packages, program specific data and the
     * test code map for SLAVE and BACKUP-MASTER servers, from files, the cloud or other servers
     * depending on configuration.
     */
    public void startPackageCacheSynchronization()
    {
        Thread cacheSynch = new Thread()
        {
            public void run()
            {
                SystemStartupInitializer.registerThread("PACKAGE_CACHE", Thread.currentThread());
                
                // The role and interval are read again on every pass, so changing the cache option
                // away from SLAVE or BACKUP-MASTER, or setting the interval to zero or less, ends
                // the loop after the current cycle.
                while((ServerProperties.getCacheOption().equals("SLAVE") || ServerProperties.getCacheOption().equals("BACKUP-MASTER")) &&
                        ServerProperties.getCacheSynchronizationInterval() > 0)
                {
                    // block master to synch package cache
                    if (ServerProperties.getCacheOption().equals("BACKUP-MASTER"))
                        setAllowSynchronize(false, "Cache Synchronization");
                    
                    // Any failure in a cycle is logged and swallowed so the thread keeps running
                    // and tries again on the next interval.
                    try
                    {
                        // get synchronization disabled flag
                        String syncDisabled = ServerUtility.getSyncDisable();
                        // The flag is trimmed and upper-cased so "*" and variants with surrounding
                        // spaces compare alike; null means synchronization is not disabled.
                        if (syncDisabled != null)
                            syncDisabled = syncDisabled.trim().toUpperCase();
                        
                        if (ServerProperties.isServerCloudMode())
                        {
                            Log.info("PACKAGE CACHE SYNCH: Package synchronization is started in cloud. server type = {}, synchronization = {}, destination = {}", 
                                    ServerProperties.getCacheOption(), ServerProperties.getPackageFileSynchronization(), ServerProperties.getPackageFileDestination());
                            
                            if(ServerProperties.getPackageFileSynchronization().equalsIgnoreCase("File")) {
                                // synchronize package with file
                                synchronizePackagesWithFile(syncDisabled);
                                
                                // A disable value of exactly "*" skips the program specific data
                                // and test code map, while the package file step still receives
                                // the flag itself.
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
                            // Outside cloud mode, file based synchronization applies only to
                            // SLAVE; a BACKUP-MASTER with file synchronization falls through to
                            // the server-to-server path below.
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

                                // Program data and test code map use the same per-server status
                                // map, so servers that failed the package load are treated
                                // consistently in the later steps.
                                synchTestCodeMap(loadStatusMap);
                          
                                // build success and failure server list
                                String successServers = "";
                                String failedServers = "";
                                for (URLData urlData : loadStatusMap.keySet())
                                    if (loadStatusMap.get(urlData).booleanValue())
                                        successServers += urlData.getURL() + "; ";
                                    else
                                        failedServers += urlData.getURL() + "; ";
                                // Each URL is followed by "; ", so the last two characters are
                                // cut; e.g. "a; b; " becomes "a; b". An empty string is left as
                                // is.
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
                        // The sleep runs after the BACKUP-MASTER block is released, so the master
                        // is only held back while a cycle is in progress.
                        sleep(ServerProperties.getCacheSynchronizationInterval());
                    }
                    catch (InterruptedException e)
                    {
                        Log.error("PACKAGE CACHE: Package synchronization is interrupted");
                        // An interrupt ends the thread for good instead of starting another cycle;
                        // it is unregistered below.
                        break;
                    }
                }
                
                SystemStartupInitializer.removeThread("PACKAGE_CACHE");
            }
        };
        cacheSynch.start();
    }
    
    /**
     * Starts the MASTER polling thread and returns it so the caller can interrupt it; the field
     * keeps the latest thread only.
     */
    public Thread startPackagePolling()
    {
        cachePollingThread = new Thread()
        {
            public void run()
            {
                SystemStartupInitializer.registerThread("PACKAGE_POLLING", Thread.currentThread());
                
                // The loop stops once the server is no longer MASTER or the polling interval is
                // zero or less.
                while(ServerProperties.getCacheOption().equals("MASTER") && ServerProperties.getPackagePollingInterval() > 0)
                {
                    // While suspended the thread keeps sleeping and waking so polling resumes
                    // without a restart once the flag is cleared.
                    if(isPollingThreadSuspend) 
                    {
                        Log.info("PACKAGE CACHE: Package polling is suspended");
                    }
                    else
                    {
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
    
    /**
     * Reloads the test code map; errors are logged with the given prefix and never thrown to the
     * caller.
     */
    public void checkTestCodeMap(String log)
    {
        try
        {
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
        Set<String> set = new HashSet<String>();
        for (PackageAdminData data : getLoadedPackages())
            set.add(data.getProgramSystemCode());
        // The set drops duplicate program codes shared by several loaded packages; the resulting
        // order is not defined.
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

        CacheManager.Log.info("{}", log + " AIDI ......");
        // check AIDI data
        for (String programCode : getAIDIProgramCodeList())
        {
            File dir = new File(ServerProperties.getPackageFileLocation(), programCode);
            // Directories are only created when the destination is "File"; a failed mkdirs is just
            // logged and the check still goes on.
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
                // A program missing from memory is first restored from its stored program file,
                // and a fresh ProgramData is used if none exists, so later checks always get a
                // non-null object.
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
            // Programs with no screen file configured are skipped, without creating a directory
            // for them.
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
                // The entry was put into programMap by the check that marked it updated, so it is
                // expected to be present here.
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
            String file = pkgAccess.findFileLatestVersion(location, programCode, ".prog", true);

            CacheManager.Log.info("PACKAGE CACHE (PSD): location = {}, prefix = {}, found file = {}", location.getPath(), programCode, file);
            CacheManager.Log.info("PACKAGE CACHE (PSD): loaded file = {}", loadedFile);
            // A program is considered only when either name is missing or they differ; the inner
            // check then skips it if no file was found.
            if (loadedFile == null || file == null || ! loadedFile.equals(file))
            {
                if (file != null)
                {
                    String loc = location.getPath() + "/" + programCode;
                    File dataFile = new File(loc, file);
                    try
                    {
                        ProgramData data = (ProgramData) pkgAccess.readObjectFromFile(dataFile, null);
                        // A program file naming a data file that is not yet present is skipped for
                        // this cycle, so a half-copied set is not loaded; it is retried next time.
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
                    // On any failed step the program is left out of programMap, so the old entry
                    // stays and the whole program is tried again on the next cycle.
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

            // Recording the new data last means a program counts as loaded only after every step
            // succeeded.
            programMap.put(data.getProgramCode(), data);
        }

        CacheManager.Log.info("PACKAGE CACHE (PSD): cloud = {}, synchronizing program specific data is completed", ServerProperties.isServerCloudMode());
    }
}
