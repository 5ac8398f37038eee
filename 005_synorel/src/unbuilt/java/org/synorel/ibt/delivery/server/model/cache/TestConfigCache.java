/*
 * Caches, for one package, the latest test configuration rows for each active admin code and for
 * each block form, and picks a form from them. The constructor loads both maps from the package's
 * admin data, then writes a CRC32 checksum and load time of the cached data back into that admin
 * data. getTestConfigData(constraint, adminCode, excludedList) keeps the admin's rows that match
 * the constraint with positive weight, drops forms blocked by the block form active now and forms
 * in the excluded list, then picks by round robin when the package's first session uses selection
 * algorithm 4, otherwise by weighted random draw. The round-robin position per constraint is kept
 * in roundRobinIndex between calls.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.BlockFormData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomMethods;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Description: This class used to load package test configuration. 
 */
public class TestConfigCache extends CacheableImpl {

    private static final Logger logger = LoggerFactory.getLogger(TestConfigCache.class);
        
	private static final long serialVersionUID = 4319527701730376251L;
	private String pkgId;
	/**
	 * Keyed by admin code; only admins with at least one configuration row get an entry.
	 */
	private Map<String, TestAdminData> testConfigMap = new HashMap<String, TestAdminData>();
	/**
	 * Keyed by block form id; getTestConfigData(String) routes codes starting with "Blocked Forms"
	 * to this map.
	 */
	private Map<String, TestAdminData> blockFormMap = new HashMap<String, TestAdminData>();
	/**
	 * Last index handed out per constraint; the "No Constraint" slot starts at -1 so its first
	 * pick is index 0.
	 */
	private HashMap<String, Integer> roundRobinIndex = new HashMap<String, Integer>();
	private boolean isLoaded;
    
    public TestConfigCache(String pkgId) {
    	this.pkgId = pkgId;
    	roundRobinIndex.put("No Constraint", -1);
    	// Loading runs inside the constructor, so the package's admin data must already be
    	// reachable through CacheManager or CacheLoader when this object is created.
    	loadCache();
    }
    
    @Override
    public String getIdentifier() {
        return "TEST_CONFIGURATION";
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public String getStatusMessage() {
        // Reports "Loaded/No Data" when both maps are empty; it does not look at isLoaded.
        return (testConfigMap.size() == 0 && blockFormMap.size() == 0) ? "Loaded/No Data" : "Loaded"; 
    }
    
    public boolean isEmpty() {
        return testConfigMap.isEmpty();
    }
    
    public void loadCache() {
        PackageAdminData packageAdminData = getPackageAdminData();

        // Both maps are filled before the checksums are computed, because the two
        // setTestConfigInfo methods hash the maps' current contents.
        loadTestConfigCache(packageAdminData.getActiveAdmin());
        loadBlockFormCache(packageAdminData.getBlockFormList());
        
        setTestConfigInfoForAdmin(packageAdminData);
        setTestConfigInfoForBlocking(packageAdminData);
    }
    
    /**
     * Load the Test Configuration for the given admin codes and remove the
     * configuration of admin codes that are no longer active.
     */
    public void loadTestConfigCache(List<AdminData> activeAdminList) {
    	try {
	    	PackageAdminData packageAdminData = getPackageAdminData();
    		List<String> removeAdminList = new ArrayList<String>();
    		// Stale codes are found by comparing against the package's active admins, not against
    		// the argument, and are removed after the new rows go in, so a code missing from the
    		// package's active list is dropped even if the argument list just loaded it.
    		if (testConfigMap.size() > 0) {
    		    Set<String> adminSet = new HashSet<String>();
	    		List<AdminData> adminList = packageAdminData.getActiveAdmin();
	    		
	    		for (AdminData admin : adminList) {
	    		    adminSet.add(admin.getAdminCode());
	    		}
	    		
	    		for (String adminCode : testConfigMap.keySet()) { 
	    			if (!adminSet.contains(adminCode)) {
	    				removeAdminList.add(adminCode);
	    			}
	    		}
    		}
    		
    		if (activeAdminList.size() > 0) {
    		    for (AdminData admin : activeAdminList) {
    		        List<TestConfigData> testConfigList = ServerUtility.getResult1AccessUtilities().getTestConfigDataLatestVersion(
                        pkgId, admin.getAdminCode());  
    		        
    		        // An admin whose query returns no rows keeps any earlier entry; the map is
    		        // only overwritten when rows exist.
    		        if (testConfigList.size() > 0) {
        		        TestAdminData data = new TestAdminData();
        		        data.setAdminCode(admin.getAdminCode());
        		        data.setAdminStartDate(admin.getAdjAdminStartDate());
        		        data.setAdminEndDate(admin.getAdjAdminEndDate());
    		            data.setTestConfigList(testConfigList);
        				
        				testConfigMap.put(admin.getAdminCode(), data);
    		        }
    		        
        			logger.info("Test Configuration is loaded for Admin Code = {}, Admin Start = {}, Admin End = {}", 
        			        admin.getAdminCode(), admin.getAdjAdminStartDateString(), admin.getAdjAdminEndDateString());
    		    }
    		}
    		
    		for (String adminCode : removeAdminList) {
				testConfigMap.remove(adminCode);
				logger.info("Test Configuration is removed. adminCode = {}", adminCode);
			}
    		
    		resetLoadTimestamp();
    		isLoaded=true;
    	}
	    catch (Exception ex) {
	    	logger.error("loadCache(): Unable to load the TestConfigCache object", ex);
	    }
    }
    
    public void loadBlockFormCache(List<BlockFormData> blockList) {
        try {
            // Rows collect in a new map and replace the old contents only after every block form
            // loaded, so a failure part-way leaves the previous block forms in place.
            Map<String, TestAdminData> newBlockFormMap = new HashMap<String, TestAdminData>();
            
            for (BlockFormData blockForm : blockList) {
                List<TestConfigData> testConfigList = ServerUtility.getResult1AccessUtilities().getTestConfigDataLatestVersion(
                    pkgId, blockForm.getBlockFormId());  
                
                if (testConfigList.size() > 0) {
                    TestAdminData data = new TestAdminData();
                    data.setAdminCode(blockForm.getBlockFormId());
                    data.setAdminStartDate(blockForm.getAdminStartDate());
                    data.setAdminEndDate(blockForm.getAdminEndDate());
                    data.setTestConfigList(testConfigList);
                    
                    newBlockFormMap.put(blockForm.getBlockFormId(), data);
                }
                
                logger.info("Form blocking is loaded for Admin Code = {}, Admin Start = {}, Admin End = {}", 
                    blockForm.getBlockFormId(), blockForm.getAdminStartDate(), blockForm.getAdminEndDate());
            }
            
            blockFormMap.clear();
            blockFormMap.putAll(newBlockFormMap);
            resetLoadTimestamp();
            isLoaded=true;
        }
        catch (Exception ex) {
            logger.error("loadCache(): Unable to load the TestConfigCache object", ex);
        }
    }
    
    private PackageAdminData getPackageAdminData() {
        PackageAdminData packageAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
        // The fallback reads the raw package cache entry stored under "PACKAGE_INFO" when
        // CacheManager has no loaded package for this id.
        if (packageAdminData == null) {
            // get the PackageAdminData object directly from cache
            HashMap<?, ?> packageCache = (HashMap<?, ?>) CacheLoader.getInstance().getPackageCache().get(pkgId);
            packageAdminData = (PackageAdminData) packageCache.get("PACKAGE_INFO");
        }
        
        return packageAdminData;
    }
    
    public TestAdminData getTestConfigData(String adminCode) {
        if (adminCode.startsWith("Blocked Forms")) {
            return blockFormMap.get(adminCode);
        }
        else {
            return testConfigMap.get(adminCode);
        }
    }
    
    public void setTestConfigData(String adminCode, TestAdminData data) {
        testConfigMap.put(adminCode, data);
    }
    
    public void removeTestConfigData(String adminCode) {
        testConfigMap.remove(adminCode);
    }

    public TestAdminData getBlockForm() {
        // Returns the first block form whose window holds now, start inclusive and end exclusive;
        // among overlapping windows, HashMap iteration order decides.
        long timestamp = System.currentTimeMillis();
        for (TestAdminData data : blockFormMap.values()) {
            if (data.getAdminStartDate() <= timestamp && data.getAdminEndDate() > timestamp) {
                return data;
            }
        }
        
        return null;
    }
    
    public Map<String, TestAdminData> getBlockForms() {
        return blockFormMap;
    }
    
    public Set<String> getBlockForms(TestAdminData blockFormData) {
        Set<String> blockFormSet = new HashSet<String>();

        if (blockFormData != null) {
            // The argument supplies only the admin code; the form rows come from the entry held in
            // blockFormMap.
            blockFormData = blockFormMap.get(blockFormData.getAdminCode());
            if (blockFormData != null) {
                List<TestConfigData> configList = (List<TestConfigData>) blockFormData.getTestConfigList();
                for (TestConfigData config : configList) {
                    blockFormSet.add(config.getForm());
                }
            }
        }
        
        return blockFormSet;
    }
    
    public void setBlockForms(Map<String, TestAdminData> blockFormMap) {
        this.blockFormMap = blockFormMap;
    }
    
    public void clearBlockForms() {
        this.blockFormMap.clear();
    }
    
	public TestConfigData getTestConfigData(String constraint, String adminCode, List<String> excludedList) { 
		TestConfigData config = new TestConfigData();
		config.setPkgId(pkgId);
		config.setAdminCode(adminCode);
		config.setConstraint(constraint);
	    config.setApplicable(false);

		// A null or empty constraint or admin code returns the placeholder config, still marked
		// not applicable.
		if (constraint == null || constraint.equals("") || adminCode == null || adminCode.equals("")) {
            return config;
		}

		// Applied block codes left by an earlier call are cleared first, so only rows kept under
		// the current block form carry its code.
		clearAppliedBlockCodes(adminCode);
    	TestAdminData testConfigData = getTestConfigData(adminCode);
    	long ts = System.currentTimeMillis();
    	
    	// The admin window is inclusive at both ends here, unlike the exclusive end used in
    	// getBlockForm.
    	if (testConfigData == null 
    	        || ts < testConfigData.getAdminStartDate() 
    	        || testConfigData.getAdminEndDate() < ts) {
    		logger.info("The admin {} is not applicable", adminCode + 
    		        ((testConfigData == null) ? "" : " with start = " + testConfigData.getAdminStartDateString() 
    		                + " and end = " + testConfigData.getAdminEndDateString()));
    		return config;
    	}
    	
    	TestAdminData blockedFormData = getBlockForm();
    	Set<String> blockFormSet = getBlockForms(blockedFormData);
    	
    	// Search Test Configuration Data
    	Map<String, TestConfigData> configMap = new HashMap<String, TestConfigData>();
    	List<TestConfigData> configList = (List<TestConfigData>) testConfigData.getTestConfigList();
    	for (TestConfigData configData : configList) {
    	    // Constraint matching ignores case, and a weight at or below 1e-9 counts as zero and
    	    // skips the row; keying by form keeps the last matching row when a form repeats.
    	    boolean isConstraint = configData.getConstraint().equalsIgnoreCase(constraint);
    	    
    	    if (isConstraint && configData.getWeight() > 1e-09) {
                configMap.put(configData.getForm(), configData);  
                logger.info("Constraint Selection: {}; weight = {}", configData.getForm(), configData.getWeight());
    	    }
		}
    	
    	// Block forms
    	List<String> blockedList = new ArrayList<String>();
    	Collection<TestConfigData> configCol = configMap.values();
    	
    	// Blocked forms are collected and removed after this loop so the map is not changed while
    	// its values are iterated; rows that survive record the active block form's admin code.
    	for (TestConfigData configData : configCol) {
    	    boolean isBlocked = blockFormSet.contains(configData.getForm());

    	    if (isBlocked) {
                blockedList.add(configData.getForm());
                logger.info("Blocked Form: {}; weight = {}", configData.getForm(), configData.getWeight());
    	    }
    	    else if (blockedFormData != null) {
    	        configData.setAppliedBlockAdminCode(blockedFormData.getAdminCode());
    	    }
    	}
    	
    	for (String form : blockedList) {
        	configMap.remove(form);
    	}
    	
    	// Exclude forms
    	List<String> excludedList2 = new ArrayList<String>(); 
        if (excludedList != null && excludedList.size() > 0) {
            Set<String> excluded = new HashSet<String>(excludedList);
            configCol = configMap.values();
            
            for (TestConfigData configData : configCol) {
                // A form is excluded by exact match or by its first 9 characters, so excluding
                // "ABCDEFGHI" also drops form "ABCDEFGHI01".
                if (excluded.contains(configData.getForm())
                        || configData.getForm() != null && configData.getForm().length() >= 9 && excluded.contains(configData.getForm().substring(0, 9))) {
                    excludedList2.add(configData.getForm());
                    logger.info("Excluded Form: {}", configData.getForm());
                }
            }
        }
        
        for (String form : excludedList2) {
            configMap.remove(form);
        }
        
    	// A result of -1 means the package does not use round robin, which sends the choice to the
    	// weighted draw below.
    	int rrIndex = configMap.isEmpty() ? -1 : getRoundRobinIndex(constraint, configMap.size());
    	
    	if (rrIndex >= 0) {
		    logger.info("Round Robin index = {}", rrIndex);
			// The index points into the HashMap's value order for the forms that remain, so the
			// rotation follows that order rather than any stored form sequence.
			return new ArrayList<TestConfigData>(configMap.values()).get(rrIndex);
    	}
    	else if (configMap.size() > 0) {
    	    List<TestConfigData> configList2 = new ArrayList<TestConfigData>(configMap.values());
    		double w[] = new double[configList2.size()];
    		logger.info("Random Selection:");
    	    for (int i = 0; i < w.length; i++) {
    	    	w[i] = configList2.get(i).getWeight();
    	    	logger.info("Form = {}, weight = {}", configList2.get(i).getForm(), w[i]);
    	    }
    	    // The weights are passed in the same order as configList2, so the returned index
    	    // selects from that list.
    	    rrIndex = RandomMethods.getElement(w);
		    logger.info("Random index = {}", rrIndex);
    	    return configList2.get(rrIndex);
    	}
    	else {
    		// Reached only when every candidate was filtered out; the caller gets a config with no
    		// form set.
    		config = new TestConfigData();
    		config.setPkgId(pkgId);
    		config.setAdminCode(adminCode);
    		config.setConstraint(constraint);
    		return config;
    	}
    }    
    
    /**
     * Example with 3 forms: a new constraint gets 0, then later calls give 1, 2, 0; a null
     * constraint uses the "No Constraint" slot starting at -1, so it also gives 0 first. The
     * stored value is shared across admins and is taken modulo whatever count is passed in.
     */
    public int getRoundRobinIndex(String constraint, int nConfig) {
    	int index = -1;
        // The selection algorithm is read again from the package's first session on every call.
        PackageCache pkgCache = CacheManager.getInstance().getPackageCache(pkgId);
        // selection algorithm 4 is round robin
    	if (pkgCache.getPackage("Not Clone").getFirstSessionData().getSelAlg() == 4) {
        	if (constraint != null) {
            	Integer rr = roundRobinIndex.get(constraint);
            	if (rr != null) {
        			index = (rr + 1) % nConfig;
            	}
            	else {
            		index = 0;
            	}
            	roundRobinIndex.put(constraint, index);
        	}
        	else {
    		    index = (roundRobinIndex.get("No Constraint") + 1) % nConfig;
    		    roundRobinIndex.put("No Constraint", index);
        	}
    	}
    	
    	return index;
    }
    
    /**
     * Matches constraint and form exactly and with case, unlike the ignore-case constraint match
     * used in selection; returns null when the admin or the row is absent.
     */
    public TestConfigData getTestConfigData(String adminCode, String constraint, String form) {
        TestAdminData adminData = testConfigMap.get(adminCode);
        if (adminData != null) {
            List<TestConfigData> configList = (List<TestConfigData>) adminData.getTestConfigList();
            for (TestConfigData configData : configList) {
                if (configData.getConstraint().equals(constraint)
                    && configData.getForm().equals(form)) {
                
                    return configData;
                }
            }
        }
        
        return null;
    }
 
    public void setTestConfigInfoForAdmin(PackageAdminData packageAdminData) {
        if (testConfigMap.size() > 0) {
            for (String adminCode : testConfigMap.keySet()) {
                TestAdminData adminData = testConfigMap.get(adminCode);
                AdminData admin = packageAdminData.getAdminData(adminCode);
                
                // Each admin's checksum is CRC32 over the serialized bytes of its TestAdminData,
                // so any change in its rows changes the stored value; every code in the map must
                // also exist in the package admin data.
                byte[] bytes = ServerUtility.convertObjectToByte(adminData);
                CRC32 crc32 = new CRC32();
                crc32.update(bytes);
                admin.setTestConfigChecksum(crc32.getValue());
                admin.setTestConfigLoadedTimestamp(System.currentTimeMillis());
                logger.info("PACKAGE LOADING: Completed setting Test Configuration admin = {}, checksum = {}", admin.getAdminCode(), admin.getTestConfigChecksum());
            }
        }
        else {
            // With no cached configuration, every admin in the package list gets checksum and load
            // time 0.
            List<AdminData> adminList = packageAdminData.getAdminList();
            for (AdminData admin : adminList) {
                admin.setTestConfigChecksum(0);
                admin.setTestConfigLoadedTimestamp(0);
            }
        }
    }
 
    public void setTestConfigInfoForBlocking(PackageAdminData packageAdminData) {
        if (blockFormMap.size() > 0) {
            // One CRC32 covers the whole serialized blockFormMap; an empty map stores 0 for both
            // checksum and time.
            byte[] bytes = ServerUtility.convertObjectToByte(blockFormMap);
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            packageAdminData.setBlockFormChecksum(crc32.getValue());
            packageAdminData.setBlockFormLoadedTimestamp(System.currentTimeMillis());
        }
        else {
            packageAdminData.setBlockFormChecksum(0);
            packageAdminData.setBlockFormLoadedTimestamp(0);
        }
    }

    public void setTestConfigInfo(PackageAdminData packageAdminData, String adminCode) {
        long ts = System.currentTimeMillis();
        // Single-admin form of setTestConfigInfoForAdmin; adminCode must have an entry in both
        // testConfigMap and the package admin data.
        TestAdminData adminData = testConfigMap.get(adminCode);
        AdminData admin = packageAdminData.getAdminData(adminCode);
        
        byte[] bytes = ServerUtility.convertObjectToByte(adminData);
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        admin.setTestConfigChecksum(crc32.getValue());
        admin.setTestConfigLoadedTimestamp(ts);
        logger.info("PACKAGE LOADING: Completed setting Test Configuration admin = {}, checksum = {}", admin.getAdminCode(), admin.getTestConfigChecksum());
    }
    
    private void clearAppliedBlockCodes(String adminCode) {
        TestAdminData adminData = testConfigMap.get(adminCode);
        if (adminData != null) {
            List<TestConfigData> configList = (List<TestConfigData>) adminData.getTestConfigList();
            for (TestConfigData configData : configList) {
                configData.setAppliedBlockAdminCode(null);
            }
        }
    }
    
    public Set<String> findConstraint(String adminCode, String form) {
        // Collects the constraints under which a form can be drawn: form matched ignoring case,
        // weight above 0.
        Set<String> constraintSet = new HashSet<String>();
        TestAdminData adminData = testConfigMap.get(adminCode);
        if (adminData != null) {
            List<TestConfigData> configList = (List<TestConfigData>) adminData.getTestConfigList();
            for (TestConfigData configData : configList) {
                if (configData.getForm().equalsIgnoreCase(form)
                        && configData.getWeight() > 0) {
                    constraintSet.add(configData.getConstraint());
                }
            }
        }
        
        return constraintSet;
    }
    
    public List<String> findFullFormCode(String adminCode, String formCode) {
        // The prefix match keeps case; formCode "AB" returns every positive-weight form starting
        // with "AB", in list order, repeats included.
        List<String> formList = new ArrayList<String>();
        TestAdminData adminData = testConfigMap.get(adminCode);
        if (adminData != null) {
            List<TestConfigData> configList = (List<TestConfigData>) adminData.getTestConfigList();
            for (TestConfigData configData : configList) {
                if (configData.getForm().startsWith(formCode)
                        && configData.getWeight() > 0) {
                    formList.add(configData.getForm());
                }
            }
        }
        
        return formList;
    }

}
