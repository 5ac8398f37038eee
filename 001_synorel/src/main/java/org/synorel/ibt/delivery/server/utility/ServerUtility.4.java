package org.synorel.ibt.delivery.server.utility;
import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.cachedata.ByteData;
import org.synorel.ibt.delivery.server.common.cachedata.PackageCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ProcessAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.ESKMCache;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.mst.cache.AdminControlDef;
import org.synorel.mst.cache.AdminControlDefMatrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUtility implements Serializable {

    private static final Logger Log = LoggerFactory.getLogger(ServerUtility.class);

    private static HashMap<URLData, CFClientSession> cfSession = new HashMap<>();
    private static CFClientSession lightCFSession;

    /**
     * Returns exclusion data grouped by program code, covering only those params whose server data
     * needs to be sent. An empty param list gives an empty map. A failure on one param is logged
     * and the remaining params are still processed.
     */
    public static Map<String, List<ExclusionProgramData>> getExclusionData(String siteCode, List<ExclusionParam> paramList) {
        Map<String, List<ExclusionProgramData>> dataMap = new HashMap<>();
        for (ExclusionParam param : paramList) {
            try {
                Log.info("Form/AU Exclusion All Program [{}, {}]: client update is requested, file timestamp = {}",
                        param.getPkgStructure(), param.getProgramCode(), param.getFileTimestamp());
                ExclusionParam data = getCacheAccess().getExclusionParam(param.getPkgStructure(), param.getProgramCode());
                if (data == null) {
                    Log.info("Form/AU Exclusion All Program [{}, {}]: there is no form exclusion data",
                            param.getPkgStructure(), param.getProgramCode(), param.getFileTimestamp());
                } else if ((data.getLoadTimestamp() != -1) && (data.getFileTimestamp() != param.getFileTimestamp())) {
                    List<ExclusionProgramData> dataList = dataMap.get(param.getProgramCode());
                    if (dataList == null) {
                        dataList = new ArrayList<>();
                        dataMap.put(param.getProgramCode(), dataList);
                    }
                    dataList.add(getCacheAccess().getExclusionProgramData(param.getPkgStructure(), param.getProgramCode(), siteCode, null));
                    Log.info("Form/AU Exclusion All Program [{}, {}]: server data is updated, server file timestamp = {}",
                            data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
                } else {
                    Log.info("Form/AU Exclusion All Program [{}, {}]: server data has not been updated, server file timestamp = {}",
                            data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
                }
            } catch (Exception e) {
                Log.error("Unable to get Form/AU Exclusion data", e);
            }
        }
        return dataMap;
    }

    /**
     * Single-param form of the lookup above. Returns null when there is no data, when nothing has
     * changed, or when the lookup fails.
     */
    public static ExclusionProgramData getExclusionData(String siteCode, ExclusionParam param) {
        ExclusionProgramData exclusionProgramData = null;
        try {
            Log.info("Form/AU Exclusion [{}, {}]: client update is requested, file timestamp = {}",
                    param.getPkgStructure(), param.getProgramCode(), param.getFileTimestamp());
            ExclusionParam data = getCacheAccess().getExclusionParam(param.getPkgStructure(), param.getProgramCode());
            if (data == null) {
                Log.info("Form/AU Exclusion [{}, {}]: there is no form exclusion data",
                        param.getPkgStructure(), param.getProgramCode());
            } else if ((data.getLoadTimestamp() != -1) && (data.getFileTimestamp() != param.getFileTimestamp())) {
                exclusionProgramData = getCacheAccess().getExclusionProgramData(param.getPkgStructure(), param.getProgramCode(), siteCode, null);
                Log.info("Form/AU Exclusion [{}, {}]: server data is updated, server file timestamp = {}",
                        data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
            } else {
                Log.info("Form/AU Exclusion [{}, {}]: server data has not been updated, server file timestamp = {}",
                        data.getPkgStructure(), data.getProgramCode(), data.getFileTimestamp());
            }
        } catch (Exception e) {
            Log.error("Unable to get Form/AU Exclusion data", e);
        }
        return exclusionProgramData;
    }

    /**
     * Builds the encrypted package payload and, for MST packages, the admin control definitions,
     * and adds both to pkgData. Any exception is logged and swallowed, so pkgData may end up with
     * only part of its entries.
     */
    public static void buildPackageCacheData(PackageCacheData pkgData, boolean isIncludeACD) {
        try {
            PackageAdminData pkgAdminData = pkgData.getPackageAdminData();
            /*
             * Generate the dummy Score Config object if it is eSKM. Only the active admin codes
             * are used.
             */
            if (pkgAdminData.getScoreModule().equals("eSKM")) {
                List<ProcessAdminData> processList = new ArrayList<>();
                for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
                    TestSetAdminData tssAdminData = pkgAdminData.getTestSetAdminData(testSetId);
                    for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
                        List<String> eSKMVersionList = tssAdminData.getESKMVersion(adminCode);
                        ProcessAdminData processAdminData = new ProcessAdminData(pkgAdminData.getPkgId(), testSetId,
                                adminCode, "ScoreConfig Object");
                        processAdminData.setESKMList(eSKMVersionList);
                        processList.add(processAdminData);
                    }
                }
                buildScoreConfig(pkgData, processList);
            }

            HashMap<String, Object> pkgCache = new HashMap<>();
            /*
             * special handling of building package cache for Delivery, eSKM caches are replaced by empty ones
             */
            HashMap<String, Object> loadedPkgMap = getCacheAccess().getPackage(pkgAdminData.getPkgId());
            for (String key : loadedPkgMap.keySet()) {
                // Keys of component type 101 are test-set entries holding nested maps. They are
                // copied one level deep, so that their eSKM entry can be swapped for an empty
                // cache without touching the loaded package map.
                if (getCompType(key) == 101) {
                    String testSetId = key;
                    Map<String, Object> tssMap = (Map<String, Object>) pkgCache.get(testSetId);
                    if (tssMap == null) {
                        tssMap = new HashMap<String, Object>();
                        pkgCache.put(testSetId, tssMap);
                    }
                    Map<String, Object> loadedTSSMap = (Map<String, Object>) loadedPkgMap.get(testSetId);
                    for (String key1 : loadedTSSMap.keySet()) {
                        if (key1.equals("eSKM")) {
                            ESKMCache eSKMCache = (ESKMCache) loadedTSSMap.get(key1);
                            tssMap.put(key1, eSKMCache.getEmptyESKMCache());
                        } else {
                            tssMap.put(key1, loadedTSSMap.get(key1));
                        }
                    }
                } else {
                    pkgCache.put(key, loadedPkgMap.get(key));
                }
            }
            ByteData pkgByteData = encryptPackageData(pkgCache,
                    pkgAdminData.getKeyPassword(), true, "Package");
            pkgData.addData("Package", pkgByteData);

            if (pkgAdminData.getPkgStructure().equals("MST")) {
                Map<String, Map<String, AdminControlDef>> acdMap = new HashMap<String, Map<String, AdminControlDef>>();
                for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
                    Map<String, AdminControlDef> adminAcdMap = new HashMap<String, AdminControlDef>();
                    acdMap.put(testSetId, adminAcdMap);
                    for (String adminCode : pkgAdminData.getActiveAdminCodeList()) {
                        AdminControlDef acd = getAdminCacheAccess().getAdminControlDef(
                                null, pkgAdminData.getPkgId(), testSetId, adminCode);
                        // Without full ACD, each admin receives the empty-cell form of its
                        // definition, keeping the same keys as the full form.
                        if (!isIncludeACD) {
                            acd = acd.getAdminControlDefEmptyCell();
                        }
                        adminAcdMap.put(adminCode, acd);
                    }
                }
                ByteData acdByteData = encryptPackageData(acdMap,
                        pkgAdminData.getKeyPassword(), true, "ACD");
                pkgData.addData("Admin Control Definition", acdByteData);
            }
        } catch (Exception e) {
            Log.error("Unable to build package cache [{}]", pkgData.getPackageAdminData().getPkgId(), e);
        }
    }

    /**
     * Encrypts test configuration keyed by test set and then admin code. When a test set and admin
     * code pair repeats, the later entry replaces the earlier one.
     */
    public static void buildTestConfigCache(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, TestConfigData>> testConfigMap = new HashMap<String, Map<String, TestConfigData>>();
            for (ProcessAdminData processData : processList) {
                TestConfigData testConfigData = getCacheAccess().getTestConfigData(
                        null, pkgAdminData.getPkgId(), processData.getTestSetId(), processData.getAdminCode());
                Map<String, TestConfigData> map = testConfigMap.get(processData.getTestSetId());
                if (map == null) {
                    map = new HashMap<String, TestConfigData>();
                    testConfigMap.put(processData.getTestSetId(), map);
                }
                map.put(processData.getAdminCode(), testConfigData);
            }
            ByteData byteData = encryptPackageData(testConfigMap,
                    pkgAdminData.getKeyPassword(), true, "TestConfig");
            pkgCacheData.addData("Test Configuration", byteData);
        } catch (Exception e) {
            Log.error("Unable to build test config cache [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    /**
     * Block forms are fetched per test set, so repeated test sets in processList are fetched again
     * and overwrite the earlier entry.
     */
    public static void buildFormBlockCache(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, TestConfigData>> formBlockMap = new HashMap<String, Map<String, TestConfigData>>();
            for (ProcessAdminData processData : processList) {
                Map<String, TestConfigData> blockFormMap = getCacheAccess().getBlockForms(
                        null, pkgAdminData.getPkgId(), processData.getTestSetId());
                formBlockMap.put(processData.getTestSetId(), blockFormMap);
            }
            ByteData byteData = encryptPackageData(formBlockMap,
                    pkgAdminData.getKeyPassword(), true, "FormBlock");
            pkgCacheData.addData("Form Blocking", byteData);
        } catch (Exception e) {
            Log.error("Unable to build block form cache [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    /**
     * Chooses what each process sends to CP. When the package's ACD download time is positive, a
     * process flagged as ACD-on-CP gets the definition matrix and any other process gets the full
     * definition. When the download time is zero or less, every process gets the empty-cell
     * definition. The log line records the version sent for each process.
     */
    public static void buildACD(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, Object>> acdMap = new HashMap<String, Map<String, Object>>();
            Log.info("ACD to be sent to CP:");
            for (ProcessAdminData processData : processList) {
                // Rebuilt for each process, so every log line shows only that process's entry.
                String s = "";
                Map<String, Object> acdAdminMap = acdMap.get(processData.getTestSetId());
                if (acdAdminMap == null) {
                    acdAdminMap = new HashMap<String, Object>();
                    acdMap.put(processData.getTestSetId(), acdAdminMap);
                }
                if (pkgAdminData.getACDDownloadTime() > 0) {
                    if (processData.isACDOnCP()) {
                        AdminControlDefMatrix acdMatrix = getAdminCacheAccess().getAdminControlDefMatrix(
                                processData.getTestSetId(), processData.getAdminCode());
                        acdAdminMap.put(processData.getAdminCode(), acdMatrix);
                        s += processData.getAdminCode()
                                + ": ACDUpdate." + acdMatrix.getACDVersion() + "; ";
                    } else {
                        AdminControlDef acd = getAdminCacheAccess().getAdminControlDef(null,
                                processData.getPkgId(), processData.getTestSetId(), processData.getAdminCode());
                        acdAdminMap.put(processData.getAdminCode(), acd);
                        s += processData.getAdminCode() + ": ACD."
                                + acd.getACDMatrix().getACDVersion() + "; ";
                    }
                } else {
                    AdminControlDef acd = getAdminCacheAccess().getAdminControlDef(null,
                            processData.getPkgId(), processData.getTestSetId(), processData.getAdminCode());
                    acdAdminMap.put(processData.getAdminCode(), acd.getAdminControlDefEmptyCell());
                    s += processData.getAdminCode() + ": ACD."
                            + acd.getACDMatrix().getACDVersion() + "; ";
                }
                Log.info("  {} - {}", processData.getTestSetId(), s);
            }
            ByteData data = encryptPackageData(acdMap, pkgAdminData.getKeyPassword(), true, "ACD");
            pkgCacheData.addData("Admin Control Definition", data);
        } catch (Exception e) {
            Log.error("Unable to build ACD [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    /**
     * Score config is keyed by test set and then admin code. Lists for a repeated pair are
     * appended to the first list rather than replaced. Unlike the other caches, it is encrypted
     * with the flag set to false.
     */
    public static void buildScoreConfig(PackageCacheData pkgCacheData, List<ProcessAdminData> processList) {
        PackageAdminData pkgAdminData = pkgCacheData.getPackageAdminData();
        try {
            Map<String, Map<String, List<ScoreConfigData>>> scoreConfigMap =
                    new HashMap<String, Map<String, List<ScoreConfigData>>>();
            for (ProcessAdminData processData : processList) {
                Map<String, List<ScoreConfigData>> map = scoreConfigMap.get(processData.getTestSetId());
                if (map == null) {
                    map = new HashMap<String, List<ScoreConfigData>>();
                    scoreConfigMap.put(processData.getTestSetId(), map);
                }
                List<ScoreConfigData> scoreConfig = getCacheAccess().getScoreConfigData(
                        null, pkgAdminData.getPkgId(), processData.getTestSetId(),
                        processData.getAdminCode(), processData.getESKMList());
                if (map.get(processData.getAdminCode()) == null) {
                    map.put(processData.getAdminCode(), scoreConfig);
                } else {
                    map.get(processData.getAdminCode()).addAll(scoreConfig);
                }
            }
            ByteData data = encryptPackageData(scoreConfigMap, pkgAdminData.getKeyPassword(), false, "ScoreConfig");
            pkgCacheData.addData("Score Data", data);
        } catch (Exception e) {
            Log.error("Unable to build score config [{}]", pkgAdminData.getPkgId(), e);
        }
    }

    /**
     * Builds a 16-digit appointment ID from the next quick-launch sequence number by left-padding
     * with zeros, so 42 becomes "0000000000000042". For "CD" (any case), the first four characters
     * become "0003", giving "0003000000000042". A sequence number longer than 16 digits is not
     * padded, and only its first four digits are overwritten.
     */
    public static String createAppointmentId(String regSysId) {
        String appointmentId = String.valueOf(Result1AccessFactory.getResult1AccessRegistration().getQuickLaunchNextSeqNumber());
        // Pads one zero per pass until the string holds 16 characters; the CD prefix swap below
        // relies on at least four leading characters.
        while (appointmentId.length() < 16) {
            appointmentId = "0" + appointmentId;
        }
        if (regSysId.equalsIgnoreCase("CD")) {
            appointmentId = "0003" + appointmentId.substring(4);
        }
        return appointmentId;
    }

    public static String createParaProAppointmentId(String regSysId) {
        String appointmentId = String.valueOf(Result1AccessFactory.getResult1AccessRegistration().getParaProLaunchNextSeqNumber());
        return appointmentId;
    }

    public static void invalidCachedServerProperties() {
        cfSession = null;
        lightCFSession = null;
        ServerUtilityCSC.invalidCachedServerProperties();
    }

    /**
     * Expands %name% macros in every property value in place. A name is looked up first as a JVM
     * system property, then as another property in the same set. An empty pair "%%" yields a
     * single "%". Names that resolve nowhere are left as written. Every value is trimmed before
     * being stored back.
     */
    public static void processSystemMacro(Properties props) {
        try {
            for (Enumeration e = props.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                String value = props.getProperty(key);

                int startPos = 0;
                int macroStartPos;
                String macroName;
                int macroEndPos;
                String macroValue;
                while (true) {
                    // The search restarts at startPos, not at 0, so text already substituted is
                    // never rescanned. A macro value that itself contains '%' therefore cannot
                    // cause an endless loop.
                    macroStartPos = value.indexOf("%", startPos);
                    macroEndPos = -1;
                    if (macroStartPos != -1) {
                        macroEndPos = value.indexOf("%", macroStartPos + 1);
                    }
                    // A lone '%' with no closing partner ends scanning, and the rest of the value
                    // is kept unchanged.
                    if ((macroStartPos == -1) || (macroEndPos == -1)) {
                        break;
                    }
                    macroName = value.substring(macroStartPos + 1, macroEndPos);
                    if (macroName.length() == 0) {
                        macroValue = "%";
                    } else {
                        macroValue = System.getProperty(macroName);
                        if (macroValue == null) {
                            macroValue = props.getProperty(macroName);
                        }
                    }
                    if (macroValue != null) {
                        value = value.substring(0, macroStartPos) + macroValue + value.substring(macroEndPos + 1);
                        // Resumes right after the inserted text. For "a%X%b" with X="yy", the
                        // value becomes "ayyb" and scanning resumes at index 3.
                        startPos = macroStartPos + macroValue.length();
                    } else {
                        Log.info("macro ({}) not found in property {}.", macroName, key);
                        // Skips past the closing '%' of the unresolved macro so the loop moves
                        // forward and still processes any later macros.
                        startPos = macroEndPos + 1;
                    }
                }

                props.setProperty(key, value.trim());
            }
        } catch (RuntimeException e) {
            Log.error("Failed to process macro in properties.", e);
        }
    }

    /**
     * On startup, marks as status 33 ("Server Down") every appointment whose directory holds a
     * status.txt equal to exactly "20". Each directory's failure is logged on its own and does not
     * stop the loop.
     */
    public static void resetStatusAtServerStartup() {
        if (ServerProperties.getTestLaunchDataRootDirectory() == null) {
            return;
        }
        File resultDir = new File(ServerProperties.getTestLaunchDataRootDirectory());
        if ((resultDir == null) || !resultDir.exists()) {
            return;
        }
        for (File dir : resultDir.listFiles()) {
            try {
                String status = readTextFile(dir.getAbsolutePath(), "status.txt");
                if ((status == null) || !status.equals(String.valueOf(20))) {
                    continue;
                }
                String dirName = dir.getName();
                // Directory names take the form regSysId-candidateId and are split at the first
                // '-', so the candidate ID may itself contain '-'.
                int index = dirName.indexOf("-");
                String regSysId = dirName.substring(0, index);
                String candidateId = dirName.substring(index + 1);
                Log.info("Reset the status to 33 for [{}, {}]", candidateId, regSysId);
                StatusUpdateData statusData = new StatusUpdateData(candidateId, regSysId, 33);
                statusData.setSubStatus("Server Down");
                statusData.setTimestamp(new Timestamp(System.currentTimeMillis()));
                statusData.setTestModeCode(9);
                getResult1AccessTestSession().updateAppointmentStatus(statusData);
            } catch (Exception e) {
                Log.error("Fail to reset the status to 33 for the candidate = {}", dir.getName(), e);
            }
        }
    }

    /**
     * Appends two check digits to a six-digit site code. The first is the sum of the digits in
     * even positions mod 10, and the second is the sum of the digits in odd positions mod 10. For
     * "123456": 1+3+5=9 and 2+4+6=12, giving "12345692". Returns null for any other length or for
     * a non-digit character.
     */
    public static String getInstallationCode(String siteCode) {
        if (siteCode.length() != 6) {
            return null; // siteCode must have 6 digits
        }
        int sum1 = 0, sum2 = 0;
        for (int i = 0; i < 6; i++) {
            char c = siteCode.charAt(i);
            if (!Character.isDigit(siteCode.charAt(i))) {
                return null; // siteCode must have digits only
            }
            if (i % 2 == 0) {
                sum1 += (c - '0');
            } else {
                sum2 += (c - '0');
            }
        }
        String ref = "0123456789";
        return siteCode + ref.charAt(sum1 % 10) + ref.charAt(sum2 % 10);
    }

    /**
     * Maps launch modes 1 to 6 to labels. Any other value returns "Not Know".
     */
    public static String getSubstatus(int launchMode) {
        String substatus = "Not Know";
        if (launchMode == 1) {
            substatus = "Connected Launch Mode 1";
        } else if (launchMode == 2) {
            substatus = "Connected Launch Mode 2";
        } else if (launchMode == 3) {
            substatus = "Disconnected Launch Mode 3";
        } else if (launchMode == 4) {
            substatus = "Connected Launch Mode 4";
        } else if (launchMode == 5) {
            substatus = "Connected Launch Mode 5";
        } else if (launchMode == 6) {
            substatus = "Disconnected Launch Mode 6";
        }
        return substatus;
    }

    /**
     * Logs heap use, where free means max heap minus used heap, so it includes heap not yet
     * allocated. A forced GC follows only outside production and only when requested. Always
     * returns true.
     */
    public static boolean printMemoryInfo(String title, boolean isGC) {
        Runtime runtime = Runtime.getRuntime();
        NumberFormat nf = NumberFormat.getNumberInstance();

        double maxMem = runtime.maxMemory();
        double usedMem = runtime.totalMemory() - runtime.freeMemory();
        double freeMem = maxMem - usedMem;
        Log.info("{}", title + "; used = " + nf.format(usedMem)
                + "; free = " + nf.format(freeMem) + "; max = " + nf.format(maxMem));
        if (!ServerProperties.isProduction() && isGC) {
            printMemoryInfoGC(title);
        }
        return true;
    }

    public static boolean printMemoryInfoGC(String title) {
        Runtime.getRuntime().gc();

        try {
            // Gives the requested GC time to finish before memory is measured again.
            Thread.sleep(1000);
        } catch (Exception e) {
            Log.error("Sleep error", e);
        }

        Runtime runtime = Runtime.getRuntime();
        double maxMem = runtime.maxMemory();
        double usedMem = runtime.totalMemory() - runtime.freeMemory();
        double freeMem = maxMem - usedMem;

        NumberFormat nf = NumberFormat.getNumberInstance();
        Log.info("{}", "After GC " + title + "; used = " + nf.format(usedMem)
                + "; free = " + nf.format(freeMem) + "; max = " + nf.format(maxMem));
        return true;
    }

    /**
     * Sets the site type from the test center code when it is missing.
     */
    public static void updateSiteType(RegData regData) {
        // Treats both an empty string and null as a missing site type.
        if ("".equals(regData.getTestCenter().getSiteType()) || regData.getTestCenter().getSiteType() == null) {
            String siteTyp = getSiteType(regData);
            regData.getTestCenter().setSiteType(siteTyp);
            Log.debug("updated Site Type to {}", regData.getTestCenter().getSiteType());
        }
    }

    public static String getSiteType(RegData regData) {
        String testCenterCode = regData.getTestCenter().getTestCenterCode();
        String ret = null;
        // String.matches checks the whole string, so "STN.*" and "IT.*" act as prefix tests. Every
        // code that matches neither is classed as APnC.
        if (testCenterCode.matches("STN.*")) // matches to strategic site
        {
            ret = "Strategic";
        } else if (testCenterCode.matches("IT.*")) // matches to I & T
        {
            ret = "IT";
        } else // others are APnC Site
        {
            ret = "APnC";
        }

        return ret;
    }

    /**
     * Picks one result directory from candidates for the same data. A candidate counts as
     * completed when its status.txt starts with "500"; every other candidate, including one with
     * no status file, counts as incomplete. Completed candidates always win over incomplete ones.
     */
    public static File findResultDataToProcess(List<File> sourceList, boolean isProcessIncomplete) {
        ArrayList<File> completedList = new ArrayList<File>();
        ArrayList<File> incompletedList = new ArrayList<File>();
        for (File file : sourceList) {
            String status = readTextFile(file.getAbsolutePath(), "status.txt");
            if ((status != null) && status.startsWith("500")) {
                completedList.add(file);
            } else {
                incompletedList.add(file);
            }
        }
        if (completedList.size() > 0) {
            if (completedList.size() == 1) {
                return completedList.get(0);
            } else {
                // With several completed candidates, each must compare equal to the first. A
                // single mismatch returns null instead of choosing one.
                File dir = completedList.get(0);
                for (int i = 1; i < completedList.size(); i++) {
                    if (!compareResultData(dir, completedList.get(i))) {
                        return null;
                    }
                }
                return dir;
            }
        }
        // Incomplete candidates are considered only when the caller asks for them.
        if (!isProcessIncomplete) {
            return null;
        }
        if (incompletedList.size() > 0) {
            // Chooses the incomplete candidate that progressed furthest, comparing the last item
            // index first and then the instance index. On a full tie, the earlier entry in the
            // list is kept.
            File dir = incompletedList.get(0);
            int[] data = getLastItemIndex(dir);
            int itemIndex = data[0];
            int instIndex = data[1];
            for (int i = 1; i < incompletedList.size(); i++) {
                File tmpdir = incompletedList.get(i);
                data = getLastItemIndex(tmpdir);
                if (data[0] > itemIndex) {
                    itemIndex = data[0];
                    instIndex = data[1];
                    dir = tmpdir;
                } else if (data[0] == itemIndex) {
                    if (data[1] > instIndex) {
                        instIndex = data[1];
                        dir = tmpdir;
                    }
                }
            }
            return dir;
        } else {
            return null;
        }
    }

}
