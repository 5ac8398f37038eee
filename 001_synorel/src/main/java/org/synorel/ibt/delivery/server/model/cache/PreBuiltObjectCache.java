package org.synorel.ibt.delivery.server.model.cache;

import java.sql.Timestamp;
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
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData.Parameter;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomMethods;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: PreBuiltObjectCache</p>
 * <p>Description:
 * Pre Built Object container to hold all information of admin
 * Each Pre Built Object container belongs to only card.
 * </p>
 *
 */

public class PreBuiltObjectCache extends CacheableImpl {

    private static final Logger Log = LoggerFactory.getLogger(PreBuiltObjectCache.class);

    /** The serialVersionUID */
    private static final long serialVersionUID = -6985938351705091293L;

    private String pkgId;

    private String testSetId;

    protected TreeMap<Integer, Parameter> preBuiltParamMap = new TreeMap<Integer, Parameter>();

    private Map<Integer, PreBuildObjectData> preBuiltObjectMap;

    private String statusMsg = "Not Loaded";

    private boolean isLoaded;

    public PreBuiltObjectCache(String pkgId, String testSetId) {
        this.pkgId = pkgId;
        this.testSetId = testSetId;
    }

    @Override
    public String getIdentifier() {
        return "PRE_BUILT_OBJECT";
    }

    @Override
    public boolean isLoaded() {
        return this.isLoaded;
    }

    /**
     * Set pre built object loading status
     * @param isLoaded boolean
     */
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Gets package ID
     * @return pkgId String
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Sets package ID
     * @param pkgId String
     */
    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    /**
     * Generate Pre Built Objects from given Package ID and initialize them to the pre built impl objects
     * @param adminData PackageAdminData
     * @return List PreBuildObjectData
     * @throws Exception
     */
    public PreBuildObjectData[] initializePreBuiltObject(PackageAdminData adminData)
        throws Exception {
        PreBuildObjectData[] objectList = null;
        try {
            //make sure mode is not NONE
            if (!adminData.getPreBuiltObjectMode().equals("NONE")) {
                objectList =
                    generatePreBuiltObject(ServerProperties.getServerPkgVersion(),
                        "Generated at server's startup - " + ServerProperties.getServerId(), true);
            }
        } catch (Exception e) {
            // The status is marked failed before the exception is rethrown to the caller.
            statusMsg = "Unable to load the objects";
            isLoaded = false;
            Log.error("Unable to generate pre-built object at startup", e);
            throw e;
        }
        return objectList;
    }

    /**
     * Generate pre-built object
     * @param version String
     * @param description String
     * @param isLoadPackage boolean
     * @return List PreBuildObjectData
     */
    private PreBuildObjectData[] generatePreBuiltObject(String version, String description, boolean isLoadPackage) {
        // Package data is read from CacheLoader during startup loading, and from CacheManager
        // otherwise.
        PackageData pkgData = getPackageCache(isLoadPackage).getPackageCache(pkgId).getPackage("Not Clone");
        IbtStartParameters ibtParam =
            new IbtStartParameters(pkgId, "SYS", pkgId, true, null);
        CandidateManagerProcess processImpl = new CandidateManagerProcess(ibtParam, pkgData);
        // The process data and the selection mode both use the package admin data loaded in
        // CacheLoader.
        processImpl.getProcessData().setPackageAdminData(CacheLoader.getInstance().getLoadedPackage(pkgId));
        PackageAdminData adminData = CacheLoader.getInstance().getLoadedPackage(pkgId);
        processImpl.getProcessData().setServerExecutionMode(7);
        return processImpl.generatePreBuiltObject(adminData.getPreBuiltObjectMode(), version, description, testSetId,
            adminData.isMultipleMetaForms(), isLoadPackage);
    }

    /**
     * Gets PackageCache
     * @param isLoadPackage boolean
     * @return PackageCacheIF
     */
    protected PackageCacheIF getPackageCache(boolean isLoadPackage) {
        // The true flag means the package is still being loaded, so CacheLoader holds it rather
        // than CacheManager.
        if (isLoadPackage) {
            return CacheLoader.getInstance();
        } else {
            return CacheManager.getInstance();
        }
    }

    /**
     * Sets pre-built object
     * @param preBuiltObjectList List of PreBuildObjectData objects
     * @param isLoadPackage boolean
     */
    public void setPrebuiltObject(PreBuildObjectData[] preBuiltObjectList, boolean isLoadPackage) {
        // Both maps are rebuilt from scratch on every call. A null list still marks the cache as
        // loaded, with status "Loaded/No Data" and empty maps.
        preBuiltParamMap.clear();
        preBuiltObjectMap = new HashMap<Integer, PreBuildObjectData>();

        if (preBuiltObjectList != null) {
            statusMsg = "Loaded";
            for (PreBuildObjectData object: preBuiltObjectList) {
                // Objects with duplicate IDs overwrite earlier ones, keeping the two maps keyed
                // identically.
                preBuiltParamMap.put(object.getObjectId(), object.getParameter());
                preBuiltObjectMap.put(object.getObjectId(), object);
            }
        } else {
            statusMsg = "Loaded/No Data";
        }
        isLoaded = true;
        setLoadTimestamp(System.currentTimeMillis());
        // The package's loaded timestamp is refreshed together with this cache's own timestamp.
        getPackageCache(isLoadPackage).getLoadedPackage(pkgId).setLoadedTimestamp(System.currentTimeMillis());
    }

    /**
     * Clears pre-built object map
     */
    public void clearPrebuiltObject() {
        if (preBuiltObjectMap != null) {
            // A file-backed table is closed rather than cleared. The field is nulled in both
            // cases, so lookups need a new setPrebuiltObject first.
            if (preBuiltObjectMap instanceof FileHashtable) {
                ((FileHashtable) preBuiltObjectMap).close();
            } else {
                preBuiltObjectMap.clear();
            }
        }
        preBuiltObjectMap = null;
    }

    /**
     * Gets list of pre-built objects Parameter
     * @return List Parameter objects
     */
    public List<Parameter> getAllPreBuildObjectParam() {
        // Returns null, not an empty list, when no objects are loaded.
        if (preBuiltParamMap.size() > 0) {
            return new ArrayList<Parameter>(preBuiltParamMap.values());
        } else {
            return null;
        }
    }

    /**
        * Returns the preBuiltParamMap.
        * @return TreeMap <Integer, Parameter>
        */
    public TreeMap<Integer, Parameter> getPreBuiltParamMap() {
        return preBuiltParamMap;
    }

    /**
     * Sets preBuildParamMap
     *
     * @param preBuiltParamMap TreeMap with Integer as key
     */
    public void setPreBuiltParamMap(TreeMap<Integer, Parameter> preBuiltParamMap) {
        this.preBuiltParamMap = preBuiltParamMap;
    }

    /**
     * Returns PreBuildObject Data object
     * @return PreBuildObjectData[] objects
     */
    public PreBuildObjectData[] getAllPreBuildObjectData() {
        PreBuildObjectData[] dataList = null;
        // Returns null, not an empty array, when the map is empty.
        if (preBuiltObjectMap.size() > 0) {
            dataList = new PreBuildObjectData[preBuiltObjectMap.size()];
            ArrayList<PreBuildObjectData> list = new ArrayList<PreBuildObjectData>(preBuiltObjectMap.values());
            list.toArray(dataList);
        }
        return dataList;
    }

    @Override
    public String getStatusMessage() {
        return statusMsg;
    }

    /**
     * Sets status of the pre-build object
     * @param statusMsg String
     */
    public void setStatusMessage(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    /**
     * Returns PreBuildObjectData from given objectId
     * @param objectId int
     * @param instance String 
     * @return PreBuildObjectData
     */
    public PreBuildObjectData getPreBuildObject(int objectId, String instance) {
        PreBuildObjectData object = getPreBuildObjectData(objectId);
        if (object == null) {
            Log.debug("Pre-built object cache: object not found, ID = {}", objectId);
            return null;
        }
        Log.debug("Pre-built object cache: found object, form = {}", object.getShortForm());
        return clonePreBuildObjectData(object, instance);
    }

    /**
	 * Returns PreBuildObjectData from given formCode
	 * @param formCode String
	 * @param instance String 
	 * @return PreBuildObjectData
	 */
    public PreBuildObjectData getPreBuildObject(String formCode, String instance) {
        int objectId = findPreBuildObjectId(formCode);
        // Zero is the not-found value from findPreBuildObjectId.
        if (objectId == 0) {
            Log.info("Pre-built object cache: invalid form code = {}", formCode);
            return null;
        }
        PreBuildObjectData object = getPreBuildObjectData(objectId);
        if (object == null) {
            Log.info("Pre-built object cache: object not found, ID = {}", objectId);
            return null;
        }
        Log.info("Pre-built object cache: found object, form = {}", object.getShortForm());
        return clonePreBuildObjectData(object, instance);
    }

    /**
     * Selects the pre-built object based on the testing request
     * @param constraint String
     * @param adminCode String
     * @param adminTime long
     * @param excludeForms List
     * @param instance String 
     * @return PreBuildObjectData
     */
    public PreBuildObjectData getPreBuildObject(String constraint, String adminCode, long adminTime,
        List<String> excludeForms, String instance) {
        Log.info(
            "PRE-BUILT OBJECT SELECTION: TSS = {}, adminCode = {}; adminTime = {}; constraint = {}; excludeForms = {}",
            testSetId, adminCode, new Timestamp(adminTime), constraint, excludeForms);

        //get list of non-blocked forms
        ArrayList<Parameter> unBlockedList = new ArrayList<Parameter>();
        TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);

        // With no test configuration for this admin, any requested constraint is replaced by the
        // default "000" before lookup and fallback matching.
        if (testConfigCache.isEmpty(adminCode)) {
            Log.info("PRE-BUILT OBJECT SELECTION: Test configuration is empty. Change constraint {} to 000", constraint);
            constraint = "000";
        }
        //try to find the configuration which applies to the given candidate 
        DeliveryWeight deliveryWeight =
            testConfigCache.getTestConfigData(constraint, adminCode, adminTime, excludeForms);
        PreBuildObjectData selectedPBO = null;

        //other than the form included in deliveryWeight, choose from other non-blocked forms. 
        if (!deliveryWeight.isApplicable()) {
            Log.info("PRE-BUILT OBJECT SELECTION: Test configuration is not applicable");
            TestConfigData blockForm = testConfigCache.getBlockForm(adminTime);
            Set<String> blockFormSet = testConfigCache.getBlockForms(blockForm);
            Set<String> excludeFormSet = new HashSet<String>();
            if (excludeForms != null && excludeForms.size() > 0) {
                excludeFormSet.addAll(excludeForms);
            }
            Log.info("PRE-BUILT OBJECT SELECTION: blocking = {}", blockFormSet);
            // preBuiltParamMap is a TreeMap, so candidates are visited in ascending object ID.
            // This keeps unBlockedList order, and therefore a round-robin index, stable between
            // calls.
            for (Parameter param: preBuiltParamMap.values()) {
                if (blockFormSet.contains(param.getShortForm()) || excludeFormSet.contains(param.getShortForm())) {
                    Log.info("PRE-BUILT OBJECT SELECTION: form {} is excluded", param.getShortForm());
                } else if (param.getShortForm() != null && !param.getShortForm().equals("NA")
                    && param.getShortForm().length() >= 9
                    && excludeFormSet.contains(param.getShortForm().substring(0, 9))) {
                    Log.info("PRE-BUILT OBJECT SELECTION: form {} is excluded", param.getShortForm());
                } else {
                    // The applied block admin code is set on the shared Parameter, then copied
                    // onto the selected clone at 349.
                    if (blockForm != null) {
                        param.setAppliedBlockAdminCode(blockForm.getAdminCode());
                    }
                    unBlockedList.add(param);
                }
            }
            if (unBlockedList.size() > 0) {
                for (Parameter param: unBlockedList) {
                    Log.debug("{}; weight = {}", param.getShortForm(), param.getSelectionWeight());
                }
                // A result of -1 means no round-robin applies to this constraint. In that case a
                // form is drawn at random, weighted by each parameter's selection weight.
                int index = testConfigCache.getRoundRobinIndex(constraint, unBlockedList.size());
                if (index == -1) {
    				double[] weight = new double[unBlockedList.size()];
    				for (int i = 0; i < weight.length; i++) {
    					weight[i] = unBlockedList.get(i).getSelectionWeight();
    				}
    				index = RandomMethods.getElement(weight);
    			}

                Parameter data = unBlockedList.get(index);
                selectedPBO = clonePreBuildObjectData(getPreBuildObjectData(data.getObjectId()), instance);
                selectedPBO.setAppliedBlockAdminCode(data.getAppliedBlockAdminCode());
            }
        } else {
            // A version of -1 on an applicable configuration means every configured form is
            // blocked, so nothing is selected here.
            if (deliveryWeight.getVersion() != -1) {
                Log.info("PRE-BUILT OBJECT SELECTION: Test configuration is applicable");
                unBlockedList.addAll(preBuiltParamMap.values());
                for (Parameter object: preBuiltParamMap.values()) {
                    // Only the first object whose short form equals the configured form is used.
                    // Its copy carries the configuration's version, block admin code and weight.
                    if (object.getShortForm().equals(deliveryWeight.getForm())) {
                        selectedPBO = clonePreBuildObjectData(getPreBuildObjectData(object.getObjectId()), instance);
                        selectedPBO.setTestConfigVersion(deliveryWeight.getVersion());
                        selectedPBO.setAppliedBlockAdminCode(deliveryWeight.getAppliedBlockAdminCode());
                        selectedPBO.setSelectionWeight(deliveryWeight.getWeight());
                        break;
                    }
                }
            } else {
                Log.info("PRE-BUILT OBJECT SELECTION: Test configuration is applicable, but all forms are blocked");
            }
        }
        
        // check if we need to break the dead-lock?
        if (selectedPBO == null && excludeForms != null && excludeForms.size() > 0) {
            Log.info("PRE-BUILT OBJECT SELECTION: form pool is empty");
            // fall back to an excluded form that is still deliverable for the constraint
            Map<String, Integer> pboParamMap = new HashMap<String, Integer>();
            // Keyed by short form, so if two objects share a short form, the one with the higher
            // object ID (iterated later) wins.
            for (Parameter param: preBuiltParamMap.values()) {
                pboParamMap.put(param.getShortForm(), param.getObjectId());
            }
            
            // Excluded forms are tried in list order, and the first one that passes every check is
            // delivered.
            for (int i = 0; i < excludeForms.size(); i++) {
                String exForm = excludeForms.get(i);
                Log.info("PRE-BUILT OBJECT SELECTION: examine the form = {} ......", exForm);
                TestConfigData blockForm = testConfigCache.getBlockForm(adminTime);
                Set<String> blockFormSet = testConfigCache.getBlockForms(blockForm);
                DeliveryWeight tcData = testConfigCache.getTestConfigData(adminCode, constraint, exForm);
                // Skip this excluded form if it is blocked at adminTime or has no pre-built
                // object. Also skip it unless it is deliverable: either the admin has no test
                // configuration and no entry exists for the form, or its configured weight is
                // above zero.
                if (blockFormSet.contains(exForm) || !(testConfigCache.isEmpty(adminCode) && tcData == null 
                        || tcData != null && tcData.getWeight() > 0) || pboParamMap.get(exForm) == null) {
                    continue;
                }
                
                Set<String> exFormConstSet = testConfigCache.findConstraint(adminCode, exForm);
                Log.info("PRE-BUILT OBJECT SELECTION: form {} related constraints: {}", 
                        exForm, exFormConstSet);
                // A form tied to constraints is usable only under one of them. A form with no
                // constraints is usable only under the default constraint "000".
                if (!exFormConstSet.isEmpty() && !exFormConstSet.contains(constraint)
                        || exFormConstSet.isEmpty() && !constraint.equals("000")) {
                    continue;
                }
                Integer objectId = pboParamMap.get(exForm);
                PreBuildObjectData pboData = getPreBuildObjectData(objectId);
                selectedPBO = clonePreBuildObjectData(pboData, instance);
                
                if (blockForm != null) {
                    selectedPBO.setAppliedBlockAdminCode(blockForm.getAdminCode());
                }
                if (tcData != null) {
                    selectedPBO.setTestConfigVersion(tcData.getVersion());
                }
                break;
            }
            
        }
        Log.info("Selected Object: {}, ID = {}, weight = {}", selectedPBO != null ? selectedPBO.getShortForm() : "null",
            selectedPBO != null ? String.valueOf(selectedPBO.getObjectId()) : "",
            selectedPBO != null ? String.valueOf(selectedPBO.getSelectionWeight()) : "");
        // Selection writes the applied block admin code straight onto the shared Parameter objects
        // in preBuiltParamMap. This reset clears that per-request state so the next selection
        // starts clean, and it runs on every path, including when nothing was selected.
        resetPrebuiltObjectData();
        return selectedPBO;
    }

    /**
     * Returns true if there are prebuilt objects, returns false otherwise.
     * @return <code>true</code> if there are prebuilt object,
     *                <code>false</code> otherwise
     */
    public boolean hasPrebuiltObject() {
        return preBuiltParamMap.size() > 0;
    }

    /**
     * Get a list of deliverable forms for given administration.
     * @param adminCode String
     * @return a list of deliverable forms.
     */
    public List<String> getDeliverableForm(String adminCode) {
        AdminData adminData = CacheManager.getInstance().getLoadedPackage(pkgId).getAdminData(adminCode);
        TestConfigCache testConfigCache = CacheManager.getInstance().getTestConfigCache(pkgId, testSetId);
        TestConfigData testConfigData = testConfigCache.getTestConfigData(adminCode);
        Map<String, TestConfigData> blockFormMap = testConfigCache.getBlockForms(); 
        List<String> formList = new ArrayList<String>();
        if (testConfigData != null) {
            for (DeliveryWeight data: testConfigData.getDeliveryWeights()) {
                // Weights at or below 1e-9 are treated as zero, so such forms are not deliverable.
                if (data.getWeight() > 1e-09) {
                    formList.add(data.getForm());
                }
            }
        } else {
            for (Parameter param :preBuiltParamMap.values()) {
                formList.add(param.getShortForm());
            }
        }

        for (TestConfigData blockForm: blockFormMap.values()) {
            // A block applies only when the admin's adjusted start-to-end window lies entirely
            // within the block window. For example, a block spanning 10 to 20 covers an admin
            // window of 12 to 18 but not one of 12 to 22.
            if (blockForm.getFormBlockStartDate() <= adminData.getAdjAdminStartDate() &&
                  adminData.getAdjAdminEndDate() <= blockForm.getFormBlockEndDate()) {
                for (DeliveryWeight data: blockForm.getDeliveryWeights()) {
                    // remove(Object) drops only the first occurrence of each blocked form.
                    formList.remove(data.getForm());
                }
            }
        }
        return formList;
    }
    
    /**
     * Clone a PreBuildObjectData. If the data are stored in memory, a new object is returned; if it is saved in file,
     * then no need to call clone(), the object itself should be returned. 
     * 
     * @param object PreBuildObjectData
     * @param instance String                               
     * @return a cloned PreBuildObjectData if the data are stored in memory; 
     *         otherwise, the object itself.
     */
    protected PreBuildObjectData clonePreBuildObjectData(PreBuildObjectData object, String instance) {
    	// Copies are made only when objects live in the in-memory HashMap and the caller's
    	// instance is this server. Otherwise the stored object itself is returned and shared with
    	// other callers. A failed copy is logged and yields null, not an exception.
    	if (preBuiltObjectMap instanceof HashMap && instance.equals(ServerProperties.getServerId())) {
    		try {
    			return (PreBuildObjectData) ReflectionUtil.clone(object);
    		} catch (Exception e) {
    			Log.error("clonePreBuildObjectData()", e);
    			return null;
    		}
    	}
    	return object;
    }

    /**
     * Reset prebuilt object data.
     */
    private void resetPrebuiltObjectData() {
        for (Parameter param: preBuiltParamMap.values()) {
            param.setTestConfigVersion(-1);
            param.setAppliedBlockAdminCode(null);
        }
    }
    
    /**
     * Get a pre-built object data based on a object ID.
     * @param objectId int
     * @return a pre-built object data.
     */
    private PreBuildObjectData getPreBuildObjectData(int objectId) {
    	return preBuiltObjectMap.get(objectId);
    }
    
    /**
     * Find a form code from the preBuiltParamMap to get its pre-built object data ID. 
     * @param formCode String
     * @return an integer presenting the pre-built object data ID, if not found, returns 0.
     */
    private int findPreBuildObjectId(String formCode) {
        // The search is linear and returns the first match's ID. An ID of zero cannot be told
        // apart from not found.
        for (PreBuildObjectData data: preBuiltObjectMap.values()) {
            if (data.getParameter().getShortForm().equals(formCode)) {
                return data.getParameter().getObjectId();
            }
        }
        return 0;
    }
    
}
