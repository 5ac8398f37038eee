/*
 * Caches one package's pre-built objects and picks one for delivery. initializePreBuiltObject
 * obtains the objects, either generated or read from the database, and setPrebuiltObject indexes
 * them by object id into a sorted parameter map and an object map; setPrebuiltObjectFile instead
 * backs the object map with a compressed file. The getPreBuildObject overloads choose an id from
 * the parameter map using the package's test configuration, blocked forms and an optional form
 * pool, then fetch that object and clone it when clonePreBuildObjectData decides to. Selection
 * writes into the shared Parameter objects, so each selection resets them before returning.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.synorel.ibt.cf.common.util.FileHashtable;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.CompressedFileHashtable;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData.Parameter;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomMethods;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreBuiltObjectCache extends CacheableImpl {

    private static final Logger logger = LoggerFactory.getLogger(PreBuiltObjectCache.class);

    private static final long serialVersionUID = -6985938351705091293L;
    private String pkgId;
    /**
     * Object id to selection parameters, kept sorted so every scan below walks objects in
     * ascending id order; its Parameter instances are shared and changed during selection.
     */
    protected TreeMap<Integer, Parameter> preBuiltParamMap = new TreeMap<Integer, Parameter>();
    /**
     * Object id to full object: a HashMap after setPrebuiltObject, a CompressedFileHashtable after
     * setPrebuiltObjectFile, and null before any load or after clearPrebuiltObject.
     * clonePreBuildObjectData checks which kind it holds.
     */
    private Map<Integer, PreBuildObjectData> preBuiltObjectMap;
    private String statusMsg = "Not Loaded";
    private boolean isLoaded;
    /**
     * Set only when initializePreBuiltObject read the objects from the database rather than
     * generating them.
     */
    private boolean isLoadFromDB;

    public PreBuiltObjectCache(String pkgId) {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier() {
        return "PRE_BUILT_OBJECT";
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    /**
     * The result is not stored here; setPrebuiltObject is what indexes an array. Returns null when
     * the package's mode is NONE, or when any step throws, in which case the status becomes the
     * failure message and the cache is marked unloaded.
     */
    public PreBuildObjectData[] initializePreBuiltObject(PackageAdminData packageAdminData) {
        PreBuildObjectData[] preBuildObjectData = null;

        try {
            // A null admin data or null mode throws here and is handled by the catch below, which
            // returns null.
            if (packageAdminData.getPreBuiltObjectMode().equals("NONE")) {
                return null;
            }

            // no pre-built object generated for this system version
            if (!ServerUtility.getResult1AccessUtilities().isPreBuildObjectExist(pkgId, ServerUtility.getSystemVersionId(), ServerProperties.getServerPkgVersion())) {
                // Nothing stored yet for this package, system version and server package version:
                // generate under the server's package version and save, so the database then holds
                // objects for this combination.
                preBuildObjectData = generatePreBuildObjects(ServerProperties.getServerPkgVersion(),
                        "Generated at server's startup - " + ServerProperties.getServerId(), true, true);
            } else {
                // Objects exist, but the server is set to regenerate: the fresh objects are tagged
                // Dynamic Generated and not saved, leaving the stored ones untouched.
                if (ServerProperties.isGenerateTSO()) {
                    preBuildObjectData = generatePreBuildObjects("Dynamic Generated", "Generated at server's startup - " + ServerProperties.getServerId(),
                            true, false);
                } else {
                    // Otherwise reuse the stored objects for this system version.
                    preBuildObjectData = ServerUtility.getResult1AccessUtilities().getPreBuildObject(pkgId, ServerUtility.getSystemVersionId(), true);
                    isLoadFromDB = true;
                }
            }
        } catch (Exception e) {
            statusMsg = "Unable to load the objects";
            isLoaded = false;
            logger.error("Unable to generate pre-built object at startup", e);
        }

        return preBuildObjectData;
    }

    /**
     * Builds a candidate manager process for the package as a system start and asks it to generate
     * objects in the package's configured mode. isLoader selects which package cache supplies the
     * package data and, when saveObj is set, receives the save; the admin data and mode always
     * come from CacheLoader.
     */
    private PreBuildObjectData[] generatePreBuildObjects(String packageVersion, String objectDesc, boolean isLoader, boolean saveObj) {
        PackageData packageData = getPackageCache(isLoader).getPackageCache(pkgId).getPackage("Not Clone");
        IbtStartParameters startParameters = new IbtStartParameters(pkgId, "SYS", pkgId, true, null);
        CandidateManagerProcess mgrProc = new CandidateManagerProcess(startParameters, packageData);

        // set package admin data in the selection process data
        mgrProc.getProcessData().setPackageAdminData(CacheLoader.getInstance().getLoadedPackage(pkgId));

        PreBuildObjectData[] preBuildObjectData = mgrProc.generatePreBuildObject(CacheLoader.getInstance().getLoadedPackage(pkgId).getPreBuiltObjectMode(),
                packageVersion, objectDesc, isLoader);

        if (saveObj) {
            ServerUtility.savePreBuildObject(pkgId, preBuildObjectData, null, null, getPackageCache(isLoader));
        }

        return preBuildObjectData;
    }

    /**
     * Loader-side callers use CacheLoader and all others CacheManager; both are used through the
     * same package cache interface.
     */
    protected PackageCacheIF getPackageCache(boolean isLoader) {
        if (isLoader) {
            return CacheLoader.getInstance();
        } else {
            return CacheManager.getInstance();
        }
    }

    /**
     * Replaces both maps from an array, so earlier content is dropped; when two objects share an
     * id the later one wins. A null array still counts as loaded, with an empty cache and the No
     * Data status. The package's loaded timestamp is also refreshed in the chosen package cache.
     */
    public void setPrebuiltObject(PreBuildObjectData[] data, boolean isLoader) {
        preBuiltParamMap.clear();
        preBuiltObjectMap = new HashMap<Integer, PreBuildObjectData>();

        if (data != null) {
            statusMsg = "Loaded";

            for (PreBuildObjectData buildObjectData : data) {
                // build the parameter map
                preBuiltParamMap.put(buildObjectData.getObjectId(), buildObjectData.getParameter());

                // cache the build pre-built object.
                preBuiltObjectMap.put(buildObjectData.getObjectId(), buildObjectData);
            }
        } else {
            statusMsg = "Loaded/No Data";
        }

        isLoaded = true;
        setLoadTimestamp(System.currentTimeMillis());

        getPackageCache(isLoader).getLoadedPackage(pkgId).setLoadedTimestamp(System.currentTimeMillis());
    }

    /**
     * Backs the object map with a compressed file table instead of memory; the parameter map is
     * left as it was, and selection still takes its ids from that map. Memory use is logged around
     * the load, and the package timestamp is refreshed through CacheManager.
     */
    public void setPrebuiltObjectFile(File objectFile) throws IOException {
        ServerUtility.printMemoryInfo("PreBuiltObjectCache: start to load pre-built object from file", false);
        this.preBuiltObjectMap = new CompressedFileHashtable(objectFile);
        ServerUtility.printMemoryInfo("PreBuiltObjectCache: completed to load pre-built object from file", false);

        isLoaded = true;
        setLoadTimestamp(System.currentTimeMillis());

        getPackageCache(false).getLoadedPackage(pkgId).setLoadedTimestamp(System.currentTimeMillis());
    }

    /**
     * A file-backed table is closed rather than emptied; in both cases the map is then dropped, so
     * one of the two setters must run again before objects are looked up.
     */
    public void clearPrebuiltObject() {
        if (preBuiltObjectMap != null) {
            if (preBuiltObjectMap instanceof FileHashtable) {
                ((FileHashtable)preBuiltObjectMap).close();
            } else {
                preBuiltObjectMap.clear();
            }
        }

        preBuiltObjectMap = null;
    }

    /**
     * This method return the flag whether this object is load from DB or not
     * @return true if loaded from DB or false otherwise
     */
    public boolean isLoadedFromDatabase() {
        return isLoadFromDB;
    }

    /**
     * Returns the parameters in ascending object id order, or null rather than an empty list when
     * there are none.
     */
    public List<Parameter> getAllPreBuildObjectParam() {
        if (preBuiltParamMap.size() > 0) {
            return new ArrayList<Parameter>(preBuiltParamMap.values());
        }

        return null;
    }


    public TreeMap<Integer, Parameter> getPreBuiltParamMap() {
        return preBuiltParamMap;
    }

    public void setPreBuiltParamMap(TreeMap<Integer, Parameter> preBuiltParamMap) {
        this.preBuiltParamMap = preBuiltParamMap;
    }

    /**
     * Returns null when there are no objects; otherwise an array in the map's iteration order,
     * which for a HashMap is not sorted by id.
     */
    public PreBuildObjectData[] getAllPreBuildObjectData() {
        PreBuildObjectData[] objectData = null;
        if (preBuiltObjectMap.size() > 0) {
            objectData = new PreBuildObjectData[preBuiltObjectMap.size()];
            (new ArrayList<PreBuildObjectData>(preBuiltObjectMap.values())).toArray(objectData);
        }

        return objectData;
    }

    @Override
    public String getStatusMessage() {
        return statusMsg;
    }

    public void setStatusMessage(String statusMessage) {
        statusMsg = statusMessage;
    }

    /**
     * This method return the requested pre-built object, cloned where required.
     *
     * @param objectId - The object id.
     * @param pkgVersion - Compared with the server id to decide whether to clone.
     * @return the object, or null if not found
     */
    public PreBuildObjectData getPreBuildObject(int objectId, String pkgVersion) {
        PreBuildObjectData objectData = getPreBuildObjectData(objectId);

        if (objectData == null) {
            logger.debug("Pre-built object cache: object not found, ID = {}", objectId);
            return null;
        } else {
            logger.debug("Pre-built object cache: found object, form = {}", objectData.getShortForm());

            return clonePreBuildObjectData(objectData, pkgVersion);
        }
    }

    /**
     * This method return the selected pre-built object. The object
     * is selected based on the specified parameters.
     *
     * @param constraint - The constraint.
     * @param adminCode - The administration code.
     * @param pkgVersion - Compared with the server id to decide whether to clone.
     * @return the selected object, or null
     */
    public PreBuildObjectData getPreBuildObject(String constraint, String adminCode, String pkgVersion) {
        return getPreBuildObject(constraint, adminCode, null, pkgVersion);
    }

    /**
     * Selection runs in up to two passes. The first uses the test configuration for the constraint
     * and admin code: when it does not apply, all unblocked, unexcluded forms compete by round
     * robin or weighted random; when it names a form, that form is taken; a version of -1 means
     * every form is blocked. If nothing was chosen and a form pool was given, the pool is walked
     * for the first usable form whose constraints fit. pkgVersion must be non-null, because
     * cloning compares it with the server id.
     */
    public PreBuildObjectData getPreBuildObject(String constraint, String adminCode, List<String> formPool, String pkgVersion) {
        PreBuildObjectData objectData = null;
        int selectedIndex;
        double[] selectionUtility;

        logger.info("PRE-BUILT OBJECT SELECTION: adminCode = {}; constraint = {}; excludeForms = {}", new Object[] {adminCode, constraint, formPool});

        List<Parameter> availableParams = new ArrayList<Parameter>();
        TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId);
        if (testConfigCache.isEmpty()) {
            logger.info("PRE-BUILT OBJECT SELECTION: Test configuration is empty. Change constraint {} to 000", constraint);
            // With no test configuration at all, the default constraint 000 is used from here on,
            // which also decides the constraint match in the form pool pass below.
            constraint = "000";
        }

        TestConfigData testConfigData = testConfigCache.getTestConfigData(constraint, adminCode, formPool);

        // Each branch leaves the labelled block with objectData set or null; the configured-form
        // branch breaks out as soon as it finds its form.
        out: {
            if (!testConfigData.isApplicable()) { // nothing in testadmin file, use all of the forms
                logger.info("PRE-BUILT OBJECT SELECTION: Test configuration is not applicable");

                TestAdminData appBlockData = testConfigCache.getBlockForm();
                Set<String> blockForms = testConfigCache.getBlockForms(appBlockData);

                // extract form to exclude
                Set<String> excForms = new HashSet<String>();
                if (formPool != null && formPool.size() > 0) {
                    excForms.addAll(formPool);
                }

                logger.info("PRE-BUILT OBJECT SELECTION: blocking = {}", blockForms);

                // Parameters are scanned in ascending object id, which fixes the index order used
                // by round robin and by the weight array.
                for (Parameter param : preBuiltParamMap.values()) {
                    if (blockForms.contains(param.getShortForm()) || excForms.contains(param.getShortForm())) {
                        logger.info("PRE-BUILT OBJECT SELECTION: form {} is excluded", param.getShortForm());
                    } else if (param.getShortForm() != null && !param.getShortForm().equals("NA")) {
                        // Also excludes a form when its first nine characters are in the pool, so
                        // pool entries may name a form family; a short form under nine characters
                        // is compared whole.
                        if (!excForms.contains(param.getShortForm().substring(0, Math.min(9, param.getShortForm().length())))) {
                            if (appBlockData != null) {
                                param.setAppliedBlockAdminCode(appBlockData.getAdminCode());
                            }
                            availableParams.add(param);
                        } else {
                            logger.info("PRE-BUILT OBJECT SELECTION: form {} is excluded", param.getShortForm());
                        }
                    } else {
                        // A null or NA short form that passed the block and pool checks is always
                        // offered, skipping the nine-character prefix test.
                        if (appBlockData != null) {
                            param.setAppliedBlockAdminCode(appBlockData.getAdminCode());
                        }
                        availableParams.add(param);
                    }
                }

                if (availableParams.size() > 0) {
                    for (Parameter param : availableParams) {
                        logger.debug("{}; weight = {}", param.getShortForm(), param.getSelectionWeight());
                    }

                    // The round-robin index is kept per constraint and bounded by the number of
                    // candidates; -1 means the rule is random.
                    selectedIndex = testConfigCache.getRoundRobinIndex(constraint, availableParams.size());

                    if (selectedIndex == -1) { // Selection Rule is Random
                        // generate the utility array
                        selectionUtility = new double[availableParams.size()];
                        for (int i = 0; i < selectionUtility.length; i++) {
                            selectionUtility[i] = availableParams.get(i).getSelectionWeight();
                        }

                        selectedIndex = RandomMethods.getElement(selectionUtility);
                    }

                    Parameter param = availableParams.get(selectedIndex);
                    objectData = getPreBuildObjectData(param.getObjectId());
                    objectData = clonePreBuildObjectData(objectData, pkgVersion);
                    // The block code was written into the shared parameter above and is copied
                    // onto the returned object here, before resetParameters clears it.
                    objectData.setAppliedBlockAdminCode(param.getAppliedBlockAdminCode());
                }
            } else if (testConfigData.getVersion() != -1) { // There's a test config for the constraint
                logger.info("PRE-BUILT OBJECT SELECTION: Test configuration is applicable");

                availableParams.addAll(preBuiltParamMap.values());
                for (Parameter param : preBuiltParamMap.values()) {
                    // The first parameter in id order whose short form equals the configured form
                    // is chosen; the configured version, block code and weight then override those
                    // of the object.
                    if (param.getShortForm().equals(testConfigData.getForm())) {
                        objectData = getPreBuildObjectData(param.getObjectId());
                        objectData = clonePreBuildObjectData(objectData, pkgVersion);

                        objectData.setTestConfigVersion(testConfigData.getVersion());
                        objectData.setAppliedBlockAdminCode(testConfigData.getAppliedBlockAdminCode());
                        objectData.setSelectionWeight(testConfigData.getWeight());

                        break out;
                    }
                }
            } else {
                logger.info("PRE-BUILT OBJECT SELECTION: Test configuration is applicable, but all forms are blocked");
            }
        }

        if ((objectData == null) && (formPool != null) && (formPool.size() > 0)) { // nothing selected: fall back to the form pool
            logger.info("PRE-BUILT OBJECT SELECTION: form pool is empty");

            // Short form to object id; if several objects share a short form, the highest id wins
            // because the sorted scan overwrites earlier entries.
            Map<String, Integer> objIdMap = new HashMap<String, Integer>();
            for (Parameter param : preBuiltParamMap.values()) {
                objIdMap.put(param.getShortForm(), param.getObjectId());
            }

            int i = 0;
            // Pool order is priority order: the first form that passes every check is taken.
            while (i < formPool.size()) {
                String form = formPool.get(i);
                logger.info("PRE-BUILT OBJECT SELECTION: examine the form = {} ......", form);

                // Block data is fetched again for every pool entry.
                TestAdminData appBlockData = testConfigCache.getBlockForm();
                Set<String> blockForms = testConfigCache.getBlockForms(appBlockData);
                TestConfigData configData = testConfigCache.getTestConfigData(adminCode, constraint, form);

                // A form is skipped when it is blocked, when its test configuration exists with a
                // weight that is not positive, or when no object carries it.
                if (blockForms.contains(form)) {
                    i++;
                    continue;
                } else if ((configData != null) && !(configData.getWeight() > 0.0)) {
                    i++;
                    continue;
                } else if (objIdMap.get(form) == null) {
                    i++;
                    continue;
                }

                // Check whether the form's constraints match the requested constraint
                Set<String> formConstraint = testConfigCache.findConstraint(adminCode, form);
                logger.info("PRE-BUILT OBJECT SELECTION: form {} related constraints: {}", form, formConstraint);
                // A form fits when its constraint set contains the requested constraint, or when
                // it has no constraints and the request is the default 000. Example: request 000
                // with constraints {} selects it; request 101 with {} skips it; request 101 with
                // {101, 102} selects it.
                if ((!formConstraint.isEmpty() && formConstraint.contains(constraint)) || ((formConstraint.isEmpty() && constraint.equals("000")))) {
                    objectData = getPreBuildObjectData(objIdMap.get(form));
                    objectData = clonePreBuildObjectData(objectData, pkgVersion);

                    if (appBlockData != null) {
                        objectData.setAppliedBlockAdminCode(appBlockData.getAdminCode());
                    }

                    if (configData != null) {
                        objectData.setTestConfigVersion(configData.getVersion());
                    }

                    break;
                }

                i++;
            }
        }

        logger.info("Selected Object: {}, ID = {}, weight = {}",
                new Object[] {objectData != null ? objectData.getShortForm() + " " : "null", objectData != null ? String.valueOf(objectData.getObjectId()) : "", objectData != null ? String.valueOf(objectData.getSelectionWeight()) : ""});

        // Sets test version and block code back on every shared parameter so values written during
        // this call do not carry into the next selection; the returned object keeps the values set
        // on it.
        resetParameters();

        return objectData;
    }

    /**
     * Checks only the parameter map, which setPrebuiltObjectFile does not fill.
     */
    public boolean hasPrebuiltObject() {
        return preBuiltParamMap.size() > 0;
    }

    /**
     * With test configuration for the admin code, forms weighted above 1e-09 are listed; without
     * it, every pre-built object's short form. Each block entry whose date window covers the
     * admin's adjusted window then removes its forms. Example: block 100 to 500 against admin 150
     * to 400 removes them; admin 50 to 400 keeps them. remove deletes one occurrence per call, so
     * a form listed twice keeps one copy.
     */
    public List<String> getDeliverableForm(String adminCode) {
        AdminData admindata = CacheManager.getInstance().getLoadedPackage(pkgId).getAdminData(adminCode);
        TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId);
        TestAdminData testAdminCodeData =  testConfigCache.getTestConfigData(adminCode);
        Map<String, TestAdminData> adminDataMap = testConfigCache.getBlockForms();

        List<String> deliverabelForms = new ArrayList<String>();
        if (testAdminCodeData != null) {
            for (TestConfigData testConfigData :testAdminCodeData.getTestConfigList()) {
                if (testConfigData.getWeight() > 1e-09) {
                    deliverabelForms.add(testConfigData.getForm());
                }
            }
        } else {
            for (Parameter param : preBuiltParamMap.values()) {
                deliverabelForms.add(param.getShortForm());
            }
        }

        for (TestAdminData testAdData : adminDataMap.values()) {
            if ((testAdData.getAdminStartDate() <= admindata.getAdjAdminStartDate())
                    && (admindata.getAdjAdminEndDate() <= testAdData.getAdminEndDate())) {
                for (TestConfigData testConfigData : testAdData.getTestConfigList()) {
                    deliverabelForms.remove(testConfigData.getForm());
                }
            }
        }

        return deliverabelForms;
    }

    protected PreBuildObjectData clonePreBuildObjectData(PreBuildObjectData objectData, String pkgVersion) {
        // Clones only in-memory objects, and only when pkgVersion equals this server's id; for an
        // in-memory map and any other version the caller gets the cached instance itself. A failed
        // clone is logged and yields null.
        if ((preBuiltObjectMap instanceof HashMap) && pkgVersion.equals(ServerProperties.getServerId())) {
            try {
                return (PreBuildObjectData)ReflectionUtil.clone(objectData);
            } catch (Exception e) {
                logger.error("clonePreBuildObjectData()", e);
                return null;
            }
        }

        return objectData;
    }

    private void resetParameters() {
        for (Parameter param : preBuiltParamMap.values()) {
            param.setTestConfigVersion(-1);
            param.setAppliedBlockAdminCode(null);
        }
    }

    /**
     * Returns null for an unknown id.
     */
    protected PreBuildObjectData getPreBuildObjectData(int objectId) {
        return preBuiltObjectMap.get(objectId);
    }
}
