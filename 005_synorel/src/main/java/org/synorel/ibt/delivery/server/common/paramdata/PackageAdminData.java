package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.SecretKey;

import org.synorel.ibt.cacheserver.common.ContentParam;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides package admin data.
 *
 */
public class PackageAdminData implements Serializable {
	
	private static final Logger logger = LoggerFactory.getLogger(PackageAdminData.class);
	
	public static final String PRE_BUILD_CMP = "CMP";
	public static final String PRE_BUILD_TSO = "TSO";
	public static final String PRE_BUILD_DUAL = "DUAL";
	public static final String PRE_BUILD_INFO = "INFO";
	public static final String PRE_BUILD_NONE = "NONE";
	/**
	 * XML process mode of a package whose results are not written as XML.
	 */
	public static final String IGNORE_XML_GEN = "IGNORE";
	
	public static final String PACKAGE_TYPE_TEST = "TEST";
	public static final String PACKAGE_TYPE_DEMO = "DEMO";
	public static final String PACKAGE_TYPE_PRACTICE = "PRACTICE";
	public static final String PACKAGE_TYPE_REVIEW = "REVIEW";
	
	public static final String PACKAGE_STRUCTURE_LEGACY = "Legacy";
    public static final String PACKAGE_STRUCTURE_MST = "MST";

    public static final String DELIVERY_METHOD_LINEAR = "Linear";
    public static final String DELIVERY_METHOD_MST = "MST";
    
    public static final String SCORE_MODULE_SKM = "SKM";
    public static final String SCORE_MODULE_ESKM = "eSKM";
	
	private static final long serialVersionUID = -4072158201863368527L;

	private String systemVersion;
	private String pkgId;
	
	/**
	 * The map is keyed by admin code, so adding an admin whose code is already present replaces
	 * the earlier one.
	 */
	private Map<String, AdminData> adminMap = new HashMap<String, AdminData>();
	/**
	 * The map is keyed by block form id; a duplicate id in a list keeps the last entry.
	 */
	private Map<String, FormBlockInfo> blockFormMap = new HashMap<String, FormBlockInfo>();
	
	private String pkgDescription;
	private long loadedTimestamp;
	private long loadedOnDemandTimestamp;
	
	private long loadDate;
	private long expirationDate;
	private long lastAccessTimestamp;
	
	private String xmlProcessMode;
	private String preBuiltObjectMode;
	
	private boolean isUseLatestVersion;
	
	private int releaseNum;
	private Date earlyDeliveryDate;
	private Date laterDeliveryDate;
	
	private String programSystemCode;
	private String functionCode;
	
	private boolean isScoreTest;
	
	private String skmCode;
	private long skmChecksum;
	
	private long blockFormChecksum;
	private long blockFormLoadedTimestamp;
	
	private boolean isXMLPackage;
	private boolean isPackageExist;
	private String pkgType;

	private String reviewPkgId;
	
	private int demandLoadHour;
	private boolean isPackageLoaded;
	
	private String instanceURL;
	private String sourceInstanceURL;
	private boolean isSingleInstance;
	private boolean isExported;
	private String keyPassword;
	private long compBlockTimestamp;
	private long ruleTimestamp;

	private boolean isIM;
	private boolean isAI;
	private boolean isDI;
	
	private String instanceId;
	private boolean isFormExclusionSupported;
	private boolean isProgramScreenSupported;
	
	private String pkgStructure;
	private String deliveryMethod;
	private String scoreModule;

	/**
	 * This flag starts as true unless it is set otherwise.
	 */
	private boolean isPrebuiltObjectOnFile = true;
	
	private String contentFile;
    private String packageChecksum;
    private String isetVersion;
    private long formRelationTimestamp;
    private boolean isMultiplePackage = false;
	
	/**
	 * Constructor
	 */
	public PackageAdminData() {
		// The default constructor takes the package version from the server properties. Use the
		// other constructor to supply the version directly.
		this.systemVersion = ServerProperties.getServerPkgVersion();
	}
	
	/**
	 * Constructor
	 * 
	 * @param systemVersion
	 */
	public PackageAdminData(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	/**
	 * Get system version
	 * 
	 * @return system version
	 */
	public String getSystemVersion() {
		return systemVersion;
	}
	
	/**
	 * Get package id
	 * 
	 * @return package id
	 */
	public String getPkgId() {
		return pkgId;
	}

	/**
	 * Set package id
	 * 
	 * @param pkgId package id
	 */
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	/**
	 * Get admin code
	 * 
	 * @return admin code, null unless exactly one admin exists
	 */
	public String getAdminCode() {
		// With zero or several admins there is no single code to give back, so null is returned.
		if (adminMap.size() == 1) {
			ArrayList<String> adminList = new ArrayList<String>(adminMap.keySet());
			return adminList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Get admin data
	 * 
	 * @param adminCode admin code
	 * @return admin data
	 */
	public AdminData getAdminData(String adminCode) {
		return adminMap.get(adminCode);
	}

	/**
	 * Remove admin data based on the admin code
	 * 
	 * @param adminCode admin code
	 */
	public void removeAdminData(String adminCode) {
		adminMap.remove(adminCode);
	}
	
	/**
	 * Get admin list
	 * 
	 * @return admin list
	 */
	public List<AdminData> getAdminList() {
		List<AdminData> adminList;
		
		if (adminMap.size() > 0) {
			adminList = new ArrayList<AdminData>(adminMap.values());
		} else {
			adminList = new ArrayList<AdminData>();
		}
		
		return adminList;
	}

	/**
	 * Get admin code list
	 * 
	 * @return admin code list
	 */
	public List<String> getAdminCodeList() {
		List<String> adminList;
		
		if (adminMap.size() > 0) {
			adminList = new ArrayList<String>(adminMap.keySet());
		} else {
			adminList = new ArrayList<String>();
		}
		
		return adminList;
	}
	
	/**
	 * Get admin code list sorted by admin start date
	 * 
	 * @return admin code list
	 */
	public List<String> getAdminCodeListSortByDate() {
		List<String> codeList = new ArrayList<String>();
		
		if (adminMap.size() > 0) {
			List<AdminData> adminList = new ArrayList<AdminData>(adminMap.values());
			
			// Sorted by adjusted start date, then by adjusted end date. Fully equal periods keep
			// no defined order because the source is a HashMap.
			Collections.sort(adminList, new Comparator() {
				public int compareByDate(AdminData c1, AdminData c2) {
					if (c1.getAdjAdminStartDate() != c2.getAdjAdminStartDate()) {
						return (new Long(c1.getAdjAdminStartDate())).compareTo(c2.getAdjAdminStartDate());
					} else if (c1.getAdjAdminEndDate() != c2.getAdjAdminEndDate()) { 
						return (new Long(c1.getAdjAdminEndDate())).compareTo(c2.getAdjAdminEndDate());
					} else {
						return 0;
					}
				}

				public int compare(Object obj1, Object obj2) {
					AdminData c1 = (AdminData)obj1;
					AdminData c2 = (AdminData)obj2;

					return compareByDate(c1, c2);
				}
			});
			
			for (AdminData admin : adminList) {
				codeList.add(admin.getAdminCode());
			}
		}
		
		return codeList;
	}
	
	/**
	 * Find the specified admin data by date
	 * 
	 * @param date Date to compare
	 * @return Admin data, null if it doesn't exist.
	 */
	public AdminData findAdminData(long date) {
		for (AdminData data : adminMap.values()) {
			// The start is inclusive and the end exclusive, so a date equal to an admin's end date
			// falls to the next admin. If periods overlap, which match is returned depends on the
			// map's iteration order.
			if ((date >= data.getAdjAdminStartDate()) && (date < data.getAdjAdminEndDate())) {
				return data;
			}
		}
		
		return null;
	}
	
	/**
	 * Get last admin data
	 * 
	 * @return last admin data
	 */
	public AdminData getLastAdminData() {
		AdminData lastAdminData = null;
		for (AdminData adminData : adminMap.values()) {
			// Ties on the adjusted end date keep the first admin seen, which depends on HashMap
			// iteration order.
			if ((lastAdminData == null) || (adminData.getAdjAdminEndDate() > lastAdminData.getAdjAdminEndDate())) {
				lastAdminData = adminData;
			}
		}
		return lastAdminData;
	}

	/**
	 * Get active admin list
	 * 
	 * @return active admin list
	 */
	public List<AdminData> getActiveAdmin() {
		List<AdminData> activeAdminList = new ArrayList<AdminData>();
		
		for (AdminData adminData : adminMap.values()) {
			if (adminData.isActive()) {
				activeAdminList.add(adminData);
			}
		}
		
		return activeAdminList;
	}

	/**
	 * Get active admin list to load
	 * 
	 * @return active admin list to load
	 */
	public List<AdminData> getActiveAdminToLoad() {
		List<AdminData> adminList = new ArrayList<AdminData>();
		
		for (AdminData adminData : getActiveAdmin()) {
			// scoreModule must be set before this is called, or equals() throws a
			// NullPointerException. An admin is listed when the loaded timestamp for the current
			// score module is still 0. Any score module other than SKM or eSKM loads nothing.
			if ((scoreModule.equals(SCORE_MODULE_ESKM) && (adminData.getESKMLoadedTimestamp() == 0L)) || 
				(scoreModule.equals(SCORE_MODULE_SKM) && (adminData.getTestConfigLoadedTimestamp() == 0L))) {
				adminList.add(adminData);
			}
		}
		
		return adminList;
	}
	
	/**
	 * Add admin data
	 * 
	 * @param adminData admin data to add
	 */
	public void addAdminData(AdminData adminData) {
		adminMap.put(adminData.getAdminCode(), adminData);
	}

	/**
	 * Add admin data
	 * 
	 * @param adminList admin list to add
	 */
	public void addAllAdminData(List<AdminData> adminList) {
		for (AdminData adminData : adminList) {
			adminMap.put(adminData.getAdminCode(), adminData);
		}
	}

	/**
	 * Set admin data
	 * 
	 * @param adminList admin list to set
	 */
	public void setAdminDataList(List<AdminData> adminList) {
		// The map is cleared first, so the given list replaces all current admins; passing null
		// clears the map and then throws.
		adminMap.clear();
		addAllAdminData(adminList);
	}
	
	/**
	 * Update admin data by the given admin data
	 * 
	 * @param newAdminData
	 */
	public void updateAdminData(AdminData newAdminData) {
		if (adminMap.get(newAdminData.getAdminCode()) == null) {
			adminMap.put(newAdminData.getAdminCode(), newAdminData);
		} else {
			AdminData adminData = adminMap.get(newAdminData.getAdminCode());
			// The adjusted dates are copied from the new data only while the adjusted end still
			// equals the stored admin end. Once the adjusted end has been moved away from it, the
			// adjusted period is kept as it is.
			if (adminData.getAdjAdminEndDate() == adminData.getAdminEndDate()) {
				adminData.setAdjAdminStartDate(newAdminData.getAdjAdminStartDate());
				adminData.setAdjAdminEndDate(newAdminData.getAdjAdminEndDate());
			}
			adminData.setAdminStartDate(newAdminData.getAdminStartDate());
			adminData.setAdminEndDate(newAdminData.getAdminEndDate());
			adminData.setAdminName(newAdminData.getAdminName());
		}
		
		// Activity is recomputed after every update, which also clears loaded state on admins that
		// are now inactive.
		setActive();
	}	
	
	/**
	 * Update admin data by the given list
	 * 
	 * @param newAdminList new admin list
	 */
	public void updateAdminData(List<AdminData> newAdminList) {
		// A null or empty list changes nothing and skips the activity recalculation.
		if ((newAdminList == null) || (newAdminList.size() == 0)) {
			return;
		}
		
		List<AdminData> addList = new ArrayList<AdminData>();
		
		for (AdminData newAdminData : newAdminList) {
			// Known admin codes only get their raw dates and name refreshed. Their adjusted dates
			// are left untouched, unlike in the single-admin update.
			if (adminMap.get(newAdminData.getAdminCode()) == null) {
				addList.add(newAdminData);
			} else {
				AdminData adminData = adminMap.get(newAdminData.getAdminCode());
				adminData.setAdminStartDate(newAdminData.getAdminStartDate());
				adminData.setAdminEndDate(newAdminData.getAdminEndDate());
				adminData.setAdminName(newAdminData.getAdminName());
			}
		}

		// existing admins with the same adjusted period are replaced by the new ones
		List<String> removeCodeList = new ArrayList<String>();
		// The matches are collected before adding the new admins, so a new admin never matches
		// itself. Only the first existing admin with the same adjusted start and end is taken for
		// each new one.
		for (AdminData newAdminData : addList) {
			for (AdminData adminData : adminMap.values()) {
				if ((newAdminData.getAdjAdminStartDate() == adminData.getAdjAdminStartDate()) &&
						(newAdminData.getAdjAdminEndDate() == adminData.getAdjAdminEndDate())) {
					removeCodeList.add(adminData.getAdminCode());
					break;
				}
			}
		}

		// The new admins are added before the matched codes are removed. A new admin sharing a
		// code with a matched one would be removed again, but that cannot happen here, since only
		// codes missing from the map reach addList.
		addAllAdminData(addList);
		
		for (String adminCode : removeCodeList) {
			adminMap.remove(adminCode);
		}

		setActive();
	}
	
	/**
	 * Set active by admin
	 */
	public void setActive() {
		// With no admins there is nothing to activate, and the sort and get below would fail on an
		// empty list.
		if (adminMap.size() == 0) {
			logger.debug("setActive(): Admin list is empty {}", pkgId);
			return;
		}
		
		boolean isActiveExist = false;
		long currentTime = System.currentTimeMillis();
		
		for (AdminData adminData : adminMap.values()) {
			// Each admin decides its own active state from the single currentTime captured above,
			// so all admins are judged against the same instant.
			adminData.setActive(currentTime);
			if (adminData.isActive()) {
				isActiveExist = true;
			}
		}

		// no admin is active at the current time; activate the next one to start
		if (!isActiveExist) {
			List<AdminData> adminList = new ArrayList<AdminData>(adminMap.values());
			
			Collections.sort(adminList, new Comparator() {
				public int compareByStartDate(AdminData c1, AdminData c2) {
					return (new Long(c1.getAdjAdminStartDate())).compareTo(c2.getAdjAdminStartDate());
				}

				public int compare(Object obj1, Object obj2) {
					AdminData c1 = (AdminData)obj1;
					AdminData c2 = (AdminData)obj2;

					return compareByStartDate(c1, c2);
				}
			});
			
			for (AdminData adminData : adminList) {
				// The list is sorted by adjusted start, so this picks the earliest admin that
				// starts at or after now. For example, with starts at 100 and 200 and now at 150,
				// the admin starting at 200 becomes active.
				if (currentTime <= adminData.getAdjAdminStartDate()) {
					adminMap.get(adminData.getAdminCode()).setActive(true);
					isActiveExist = true;
					break;
				}
			}
			
			// current date is after all admin start dates; activate the last one
			if (!isActiveExist) {
				// adminList is non-empty here because the empty map returned early, so the last
				// element after the sort is the admin with the latest adjusted start.
				AdminData adminData = adminList.get(adminList.size() - 1);
				adminMap.get(adminData.getAdminCode()).setActive(true);
			}
		}
		
		// clear inactive admin data to load again when it becomes active later
		for (AdminData adminData : adminMap.values()) {
			if (!adminData.isActive()) {
				adminData.setTestConfigLoadedTimestamp(0L);
				adminData.setTestConfigChecksum(0L);
				adminData.setESKMLoadedTimestamp(0L);
				adminData.clearESKMVersion();
			}
		}
	}
	
	/**
	 * Get block form data
	 * 
	 * @param blockFormId block form id
	 * @return block form data
	 */
	public FormBlockInfo getBlockFormData(String blockFormId) {
		return blockFormMap.get(blockFormId);
	}
	
	/**
	 * Get block form list
	 * 
	 * @return block form list
	 */
	/**
	 * @return the blocked forms of a test set, empty if the package has no such test set
	 */
	public List<FormBlockInfo> getBlockFormList(String testSetId) {
		TestSetAdminData testSetAdminData = getTestSetAdminData(testSetId);
		return (testSetAdminData == null) ? new ArrayList<FormBlockInfo>() : testSetAdminData.getBlockFormList();
	}

	public List<FormBlockInfo> getBlockFormList() {
		List<FormBlockInfo> blockFormList;
		
		if (blockFormMap.size() > 0) {
			blockFormList = new ArrayList<FormBlockInfo>(blockFormMap.values());
		} else {
			blockFormList = new ArrayList<FormBlockInfo>();
		}
		
		return blockFormList;
	}

	/**
	 * Set block form list
	 * 
	 * @param blockFormList block form list
	 */
	public void setBlockFormDataList(List<FormBlockInfo> blockFormList) {
		// The map is cleared first, so the given list replaces all current block forms.
		blockFormMap.clear();
		for (FormBlockInfo blockFormData : blockFormList) {
			blockFormMap.put(blockFormData.getFormBlockId(), blockFormData);
		}
	}
	
	/**
	 * Get package description
	 * 
	 * @return package description
	 */
	public String getPkgDescription() {
		return pkgDescription;
	}
	
	/**
	 * Set package description
	 * 
	 * @param pkgDescription package description
	 */
	public void setPkgDescription(String pkgDescription) {
		this.pkgDescription = pkgDescription;
	}
	
	/**
	 * Get loaded timestamp
	 * 
	 * @return loaded timestamp
	 */
	public long getLoadedTimestamp() {
		return loadedTimestamp;
	}

	/**
	 * Get loaded timestamp string
	 * 
	 * @return loaded timestamp string
	 */
	public String getLoadedString() {
		// A value of 0 means "not set" and prints as an empty string rather than the epoch.
		if (loadedTimestamp == 0L) {
			return "";
		} else {
			return new Timestamp(loadedTimestamp).toString();
		}
	}
	
	/**
	 * Set loaded timestamp
	 * 
	 * @param loadedTimestamp loaded timestamp
	 */
	public void setLoadedTimestamp(long loadedTimestamp) {
		this.loadedTimestamp = loadedTimestamp;
	}
	
	/**
	 * Get loaded on demand timestamp
	 * 
	 * @return loaded on demand timestamp
	 */
	public long getLoadedOnDemandTimestamp() {
		return loadedOnDemandTimestamp;
	}

	/**
	 * Get loaded on demand timestamp string
	 * 
	 * @return loaded on demand timestamp string
	 */
	public String getLoadedOnDemandString() {
		if (loadedOnDemandTimestamp == 0L) {
			return "";
		} else {
			return new Timestamp(loadedOnDemandTimestamp).toString();
		}
	}
	
	/**
	 * Set loaded on demand timestamp
	 * 
	 * @param loadedOnDemandTimestamp loaded on demand timestamp
	 */
	public void setLoadedOnDemandTimestamp(long loadedOnDemandTimestamp) {
		this.loadedOnDemandTimestamp = loadedOnDemandTimestamp;
		// An on-demand load also counts as an access. This assignment bypasses the later-only rule
		// in setLastAccessTimestamp, so it can move the access time backwards.
		this.lastAccessTimestamp = loadedOnDemandTimestamp;
	}	
	
	/**
	 * Get latest SKM loaded timestamp
	 * 
	 * @return latest SKM loaded timestamp
	 */
	public long getLatestSKMLoadedTimestamp() {
		long skmLoadedTimestamp = 0L;
		
		for (AdminData adminData : adminMap.values()) {
			if (adminData.getESKMLoadedTimestamp() > skmLoadedTimestamp) {
				skmLoadedTimestamp = adminData.getESKMLoadedTimestamp();
			}
		}
		
		return skmLoadedTimestamp;
	}
	
	/**
	 * Get latest test config loaded timestamp
	 * 
	 * @return latest test config loaded timestamp
	 */
	public long getLatestTestConfigLoadedTimestamp() {
		long configLoadedTimestamp = 0L;
		
		for (AdminData adminData : adminMap.values()) {
			if (adminData.getTestConfigLoadedTimestamp() > configLoadedTimestamp) {
				configLoadedTimestamp = adminData.getTestConfigLoadedTimestamp();
			}
		}
		
		// The block form load time also counts. If nothing has been loaded at all, the current
		// time is returned instead of 0, so callers always get a nonzero value.
		configLoadedTimestamp = Math.max(configLoadedTimestamp, blockFormLoadedTimestamp);
		if (configLoadedTimestamp == 0) {
			configLoadedTimestamp = System.currentTimeMillis();
		}
		
		return configLoadedTimestamp;
	}
	
	/**
	 * Get load date
	 * 
	 * @return load date
	 */
	public long getLoadDate() {
		return loadDate;
	}

	/**
	 * Get load date string
	 * 
	 * @return load date string
	 */
	public String getLoadDateString() {
		if (loadDate == 0L) {
			return "";
		} else {
			return new Timestamp(loadDate).toString();
		}
	}
	
	/**
	 * Set load date
	 * 
	 * @param loadDate load date
	 */
	public void setLoadDate(Timestamp loadDate) {
		if (loadDate != null) {
			this.loadDate = loadDate.getTime();
		} else {
			this.loadDate = 0L;
		}
	}
	
	/**
	 * Get expiration date
	 * 
	 * @return expiration date
	 */
	public long getExpirationDate() {
		return expirationDate;
	}

	/**
	 * Get expiration date string
	 * 
	 * @return expiration date string
	 */
	public String getExpirationDateString() {
		if (expirationDate == 0L) {
			return "";
		} else {
			return new Timestamp(expirationDate).toString();
		}
	}
	
	/**
	 * Set expiration date
	 * 
	 * @param expirationDate expiration date
	 */
	public void setExpirationDate(Timestamp expirationDate) {
		if (expirationDate != null) {
			this.expirationDate = expirationDate.getTime();
		} else {
			this.expirationDate = 0L;
		}
	}

	/**
	 * Set expiration date
	 * 
	 * @param expirationDate expiration date
	 */
	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	/**
	 * Get XML process mode
	 * 
	 * @return XML process mode
	 */
	public String getXmlProcessMode() {
		return xmlProcessMode;
	}

	/**
	 * Set XML process mode
	 * 
	 * @param xmlProcessMode XML process mode
	 */
	public void setXmlProcessMode(String xmlProcessMode) {
		this.xmlProcessMode = xmlProcessMode;
	}
	
	/**
	 * Get pre built object mode
	 * 
	 * @return pre built object mode
	 */
	public String getPreBuiltObjectMode() {
		return preBuiltObjectMode;
	}

	/**
	 * Set pre built object mode
	 * 
	 * @param preBuiltObjectMode pre built object mode
	 */
	public void setPreBuiltObjectMode(String preBuiltObjectMode) {
		this.preBuiltObjectMode = preBuiltObjectMode;
	}
	
	/**
	 * If latest version
	 * 
	 * @return true if latest version; false otherwise
	 */
	public boolean isUseLatestVersion() {
		return isUseLatestVersion;
	}	
	
	/**
	 * Set if latest version
	 * 
	 * @param isUseLatestVersion indicating if latest version
	 */
	public void setUseLatestVersion(boolean isUseLatestVersion) {
		this.isUseLatestVersion = isUseLatestVersion;
	}

	/**
	 * Get release number
	 * 
	 * @return release number
	 */
	public int getReleaseNumber() {
		return releaseNum;
	}

	/**
	 * Set release number
	 * 
	 * @param releaseNum release number
	 */
	public void setReleaseNumber(int releaseNum) {
		this.releaseNum = releaseNum;
	}

	/**
	 * Get early delivery date
	 * 
	 * @return early delivery date
	 */
	public Date getEarlyDeliveryDate() {
		return earlyDeliveryDate;
	}

	/**
	 * Set early delivery date
	 * 
	 * @param earlyDeliveryDate early delivery date
	 */
	public void setEarlyDeliveryDate(Date earlyDeliveryDate) {
		this.earlyDeliveryDate = earlyDeliveryDate;
	}

	/**
	 * Get later delivery date
	 * 
	 * @return later delivery date
	 */
	public Date getLaterDeliveryDate() {
		return laterDeliveryDate;
	}

	/**
	 * Set later delivery date
	 * 
	 * @param laterDeliveryDate later delivery date
	 */
	public void setLaterDeliveryDate(Date laterDeliveryDate) {
		this.laterDeliveryDate = laterDeliveryDate;
	}

	/**
	 * Get program system code
	 * 
	 * @return program system code
	 */
	public String getProgramSystemCode() {
		return programSystemCode;
	}

	/**
	 * Set program system code
	 * 
	 * @param programSystemCode program system code
	 */
	public void setProgramSystemCode(String programSystemCode) {
		this.programSystemCode = programSystemCode;
	}
	
	/**
	 * Get test code
	 * 
	 * @return test code
	 */
	public String getTestCode() {
		// Characters 3 to 5 of the package id, so pkgId must be non-null and at least 6 characters
		// long or this throws. For example, an id of "ABCDEFGH" yields "DEF".
		return pkgId.substring(3, 6);
	}
	
	/**
	 * Get function code
	 * 
	 * @return function code
	 */
	public String getFunctionCode() {
		return functionCode;
	}
	
	/**
	 * Set function code
	 * 
	 * @param functionCode function code
	 */
	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}
	
	/**
	 * Get score test indicator
	 * 
	 * @return true for score test; false otherwise
	 */
	public boolean isScoreTest() {
		return isScoreTest;
	}
	
	/**
	 * To set score test indicator
	 * 
	 * @param isScoreTest Score test indicator in "Y" or "N" 
	 */
	public void setScoreTest(String isScoreTest) {
		// Null or empty input leaves the current flag unchanged. Any other value apart from "Y",
		// in any case, sets the flag to false.
		if ((isScoreTest != null) && (isScoreTest.length() != 0)) {
			this.isScoreTest = isScoreTest.equalsIgnoreCase("Y");
		}
	}
	
	/**
	 * Get SKM code
	 * 
	 * @return SKM code
	 */
	public String getSkmCode() {
		return skmCode;
	}

	/**
	 * Set SKM code
	 * 
	 * @param skmCode SKM code
	 */
	public void setSkmCode(String skmCode) {
		this.skmCode = skmCode;
	}

	/**
	 * Get SKM checksum
	 * 
	 * @return SKM checksum
	 */
	public long getSkmChecksum() {
		return skmChecksum;
	}

	/**
	 * Set SKM checksum
	 * 
	 * @param skmChecksum SKM checksum
	 */
	public void setSkmChecksum(long skmChecksum) {
		this.skmChecksum = skmChecksum;
	}

	/**
	 * Get block form checksum
	 * 
	 * @return block form checksum
	 */
	public long getBlockFormChecksum() {
		return blockFormChecksum;
	}

	/**
	 * Set block form checksum
	 * 
	 * @param blockFormChecksum block form checksum
	 */
	public void setBlockFormChecksum(long blockFormChecksum) {
		this.blockFormChecksum = blockFormChecksum;
	}

	/**
	 * Get block form loaded timestamp
	 * 
	 * @return block form loaded timestamp
	 */
	public long getBlockFormLoadedTimestamp() {
		return blockFormLoadedTimestamp;
	}

	/**
	 * Get block form loaded timestamp string
	 * 
	 * @return block form loaded timestamp string
	 */
	public String getBlockFormLoadedString() {
		if (blockFormLoadedTimestamp == 0L) {
			return "";
		} else {
			return new Timestamp(blockFormLoadedTimestamp).toString();
		}
	}
	
	/**
	 * Set block form loaded timestamp
	 * 
	 * @param blockFormLoadedTimestamp block form loaded timestamp
	 */
	public void setBlockFormLoadedTimestamp(long blockFormLoadedTimestamp) {
		this.blockFormLoadedTimestamp = blockFormLoadedTimestamp;
	}

	/**
	 * If XML package
	 * 
	 * @return true if XML package, false otherwise
	 */
	public boolean isXMLPackage() {
		return isXMLPackage;
	}

	/**
	 * Set if XML package
	 * 
	 * @param isXMLPackage Is XML package
	 */
	public void setXMLPackage(boolean isXMLPackage) {
		this.isXMLPackage = isXMLPackage;
	}
	
	/**
	 * If package exists
	 * 
	 * @return true if package exists; false otherwise
	 */
	public boolean isPackageExist() {
		return isPackageExist;
	}

	/**
	 * Set if package exists
	 * 
	 * @param isPackageExist Is package exist 
	 */
	public void setPackageExist(boolean isPackageExist) {
		this.isPackageExist = isPackageExist;
	}
	
	/**
	 * Get package type
	 * 
	 * @return package type
	 */
	public String getPkgType() {
		return pkgType;
	}

	/**
	 * Set package type
	 * 
	 * @param pkgType package type
	 */
	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}

	/**
	 * Get review package ID
	 * 
	 * @return review package ID
	 */
	public String getReviewPkgId() {
		return reviewPkgId;
	}

	/**
	 * Set review package ID
	 * 
	 * @param reviewPkgId review package ID
	 */
	public void setReviewPkgId(String reviewPkgId) {
		this.reviewPkgId = reviewPkgId;
	}

	/**
	 * Get demand load hour
	 * 
	 * @return demand load hour
	 */
	public int getDemandLoadHour() {
		return demandLoadHour;
	}

	/**
	 * Set demand load hour
	 * 
	 * @param demandLoadHour demand load hour
	 */
	public void setDemandLoadHour(int demandLoadHour) {
		this.demandLoadHour = demandLoadHour;
	}
	
	/**
	 * Check if load on demand is supported.
	 * 
	 * @return true if load on demand is enabled; false otherwise
	 */
	public boolean isLoadOnDemand() {
		// A demand load hour of 0 or below turns load on demand off.
		return (demandLoadHour > 0);
	}

	/**
	 * To check if package is loaded.
	 * 
	 * @return If the package is loaded
	 */
	public boolean isPackageLoaded() {
		return isPackageLoaded;
	}

	/**
	 * Set if package is loaded
	 * 
	 * @param isPackageLoaded Is package loaded
	 */
	public void setPackageLoaded(boolean isPackageLoaded) {
		this.isPackageLoaded = isPackageLoaded;
	}

	/**
	 * Get instance URL.
	 * 
	 * @return instance URL
	 */
	public String getInstanceURL() {
		return instanceURL;
	}
	
	/**
	 * Get instance URL.
	 * 
	 * @return instance URL data
	 */
	public URLData getURL() {
		if (instanceURL != null) {
			if (instanceURL.startsWith("http://")) {
				return new URLData(instanceURL);
			} else {
				return new URLData("http://" + instanceURL + "/ibt");
			}
		} else {
			return null;
		}
	}

	/**
	 * Set instance URL
	 * 
	 * @param instanceURL Instance URL
	 */
	public void setInstanceURL(String instanceURL) {
		this.instanceURL = instanceURL;
	}

	/**
	 * Get source instance URL
	 * 
	 * @return source instance URL
	 */
	public String getSourceInstanceURL() {
		return sourceInstanceURL;
	}

	/**
	 * Set source instance URL
	 * 
	 * @param sourceInstanceURL Source instance URL
	 */
	public void setSourceInstanceURL(String sourceInstanceURL) {
		this.sourceInstanceURL = sourceInstanceURL;
	}

	/**
	 * If package resides in a single instance.
	 * 
	 * @return true if the package resides in a single instance; false otherwise.
	 */
	public boolean isSingleInstance() {
		return isSingleInstance;
	}

	/**
	 * Set if package resides in a single instance.
	 * 
	 * @param isSingleInstance Is single instance
	 */
	public void setSingleInstance(boolean isSingleInstance) {
		this.isSingleInstance = isSingleInstance;
	}

	/**
	 * If package is exported.
	 * 
	 * @return true if package is exported; false otherwise
	 */
	public boolean isExported() {
		return isExported;
	}

	/**
	 * Set if package is exported
	 * 
	 * @param isExported Is exported
	 */
	public void setExported(boolean isExported) {
		this.isExported = isExported;
	}

	/**
	 * Get key password
	 * 
	 * @return key password
	 */
	public String getKeyPassword() {
		return keyPassword;
	}

	/**
	 * Set key password
	 * 
	 * @param keyPassword key password
	 */
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}

	/**
	 * Get composite block checksum
	 * 
	 * @return composite block checksum
	 */
	public long getCompBlockTimestamp() {
		return compBlockTimestamp;
	}

	/**
	 * Set composite block checksum
	 * 
	 * @param compBlockTimestamp composite block checksum
	 */
	public void setCompBlockTimestamp(long compBlockTimestamp) {
		this.compBlockTimestamp = compBlockTimestamp;
	}

	/**
	 * Get rule checksum
	 * 
	 * @return rule checksum
	 */
	public long getRuleTimestamp() {
		return ruleTimestamp;
	}

	/**
	 * Set rule checksum
	 * 
	 * @param ruleTimestamp rule checksum
	 */
	public void setRuleTimestamp(long ruleTimestamp) {
		this.ruleTimestamp = ruleTimestamp;
	}

	/**
	 * Get last access timestamp
	 * 
	 * @return last access timestamp
	 */
	public long getLastAccessTimestamp() {
		return lastAccessTimestamp;
	}
	
	/**
	 * Get last access timestamp string
	 * 
	 * @return last access timestamp string
	 */
	public String getLastAccessString() {
		if (lastAccessTimestamp == 0L) {
			return "";
		} else {
			return new Timestamp(lastAccessTimestamp).toString();
		}
	}

	/**
	 * Set last access timestamp if it is later than the current one
	 * 
	 * @param lastAccessTimestamp last access timestamp
	 */
	public void setLastAccessTimestamp(long lastAccessTimestamp) {
		// The value only ever moves forward here; resetLastAccessTimestamp is the only way back to
		// 0.
		if (lastAccessTimestamp > this.lastAccessTimestamp) {
			this.lastAccessTimestamp = lastAccessTimestamp;
		}
	}

	/**
	 * Reset last access timestamp
	 */
	public void resetLastAccessTimestamp() {
		this.lastAccessTimestamp = 0L;
	}

	/**
	 * If Intended Major
	 * 
	 * @return true if Intended Major; false otherwise
	 */
	public boolean isIM() {
		return isIM;
	}
	
	/**
	 * To set Intended Major
	 * 
	 * @param isIM Is intended major
	 */
	public void setIM(boolean isIM) {
		this.isIM = isIM;
	}
	
	/**
	 * If Attended Institution
	 * 
	 * @return true if Attended Institution; false otherwise
	 */
	public boolean isAI() {
		return isAI;
	}
	
	/**
	 * To set Attended Institution
	 * 
	 * @param isAI Is attended institution
	 */
	public void setAI(boolean isAI) {
		this.isAI = isAI;
	}
	
	/**
	 * If Destination Institution
	 * 
	 * @return true if Destination Institution; false otherwise
	 */
	public boolean isDI() {
		return isDI;
	}
	
	/**
	 * To set Destination Institution
	 * 
	 * @param isDI Is destination institution
	 */
	public void setDI(boolean isDI) {
		this.isDI = isDI;
	}

	/**
	 * Get instance ID.
	 * 
	 * @return instance ID
	 */
	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * Set instance ID
	 * 
	 * @param instanceId instance ID
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * If form exclusion is supported
	 * 
	 * @return true if form exclusion is supported; false otherwise
	 */
	public boolean isFormExclusionSupported() {
		return isFormExclusionSupported;
	}
	
	/**
	 * To set formExclusionData support
	 * 
	 * @param isFormExclusionSupported Is form exclusion support
	 */
	public void setFormExclusionSupported(boolean isFormExclusionSupported) {
		this.isFormExclusionSupported = isFormExclusionSupported;
	}

	/**
	 * To check if Program Screen is supported
	 * 
	 * @return true if Program Screen is supported; false otherwise
	 */
	public boolean isProgramScreenSupported() {
		return isProgramScreenSupported;
	}
	
	/**
	 * Set if Program Screen is supported
	 * 
	 * @param isProgramScreenSupported Is program screen supported
	 */
	public void setProgramScreenSupported(boolean isProgramScreenSupported) {
		this.isProgramScreenSupported = isProgramScreenSupported;
	}

	/**
	 * Get package structure
	 * 
	 * @return package structure
	 */
	public String getPkgStructure() {
		return pkgStructure;
	}
	
	/**
	 * Set package structure
	 * 
	 * @param pkgStructure package structure
	 */
	public void setPkgStructure(String pkgStructure) {
		this.pkgStructure = pkgStructure;
	}
	
	/**
	 * Get delivery method
	 * 
	 * @return delivery method
	 */
	public String getDeliveryMethod() {
		return deliveryMethod;
	}
	
	/**
	 * Set delivery method
	 * 
	 * @param deliveryMethod delivery method
	 */
	public void setDeliveryMethod(String deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}
	
	/**
	 * Get score module
	 * 
	 * @return score module
	 */
	public String getScoreModule() {
		return scoreModule;
	}

	/**
	 * Set score module
	 * 
	 * @param scoreModule score module
	 */
	public void setScoreModule(String scoreModule) {
		this.scoreModule = scoreModule;
	}
	
	/**
	 * To check if prebuilt object is on file
	 * 
	 * @return true if prebuilt object is on file; false otherwise
	 */
	public boolean isPrebuiltObjectOnFile() {
		return isPrebuiltObjectOnFile;
	}

	/**
	 * To set prebuilt object on file
	 * 
	 * @param isPrebuiltObjectOnFile true if prebuilt object is on file; false otherwise 
	 */
	public void setPrebuiltObjectOnFile(boolean isPrebuiltObjectOnFile) {
		this.isPrebuiltObjectOnFile = isPrebuiltObjectOnFile;
	}

    public String getContentFile() {
        return contentFile;
    }

    public void setContentFile(String contentFile) {
		this.contentFile = contentFile;
	}

    public String getPackageChecksum() {
        return packageChecksum;
    }

    public void setPackageChecksum(String packageChecksum) {
        this.packageChecksum = packageChecksum;
    }

    public String getIsetVersion() {
        return isetVersion;
    }

    public void setIsetVersion(String isetVersion) {
        this.isetVersion = isetVersion;
    }

	/**
	 * Get form relation checksum
	 * 
	 * @return form relation checksum
	 */
	public long getFormRelationTimestamp() {
		return formRelationTimestamp;
	}	

	/**
	 * Set form relation checksum
	 * 
	 * @param formRelationTimestamp form relation checksum
	 */
	public void setFormRelationTimestamp(long formRelationTimestamp) {
		this.formRelationTimestamp = formRelationTimestamp;
	}

	/**
	 * To check if multiple package
	 * 
	 * @return true if multiple package
	 */
	public boolean isMultiplePackage() {
		return isMultiplePackage;
	}

	/**
	 * Set multiple package flag
	 * 
	 * @param isMultiplePackage true if multiple package
	 */
	public void setMultiplePackage(boolean isMultiplePackage) {
		this.isMultiplePackage = isMultiplePackage;
	}
	
	/**
	 * This method is used to set packageChecksum, ISetVersion by contentParam.
	 *
	 * @param contentParam contentParam
	 */
    public void setContentParam(ContentParam contentParam) {
        // A null contentParam leaves both the checksum and the iSet version unchanged.
        if (contentParam != null) {
            this.packageChecksum = contentParam.getPackageChecksum();
            this.isetVersion = contentParam.getISetVersion();
        }
    }

	/**
	 * Get package info
	 * 
	 * @return package info
	 */
	public String getPackageInfo() {
		String pkgInfo = "";
		String scoreInfo = "";
		
		try {
			// scoreModule and pkgStructure must be non-null here; a NullPointerException is caught
			// below and its message becomes the package info.
			if (scoreModule.equals(SCORE_MODULE_ESKM)) {
				scoreInfo = "eSKM=" + getSkmVersionString();
			} else {
				scoreInfo = "SKM=" + ((skmChecksum == 0L) ? "" : skmChecksum);
			}
			pkgInfo = "Version=" + systemVersion + "; " +
					  "Load=" + ServerUtility.formatTimestamp(loadedTimestamp, TimeZone.getTimeZone("GMT"), Locale.getDefault()) + "; " +
					  (pkgStructure.equals(PACKAGE_STRUCTURE_MST) ? ("ACD=" + getACDVersionString()) : ("TestConfig=" + getTestConfigChecksumString())) + "; " + 
					  scoreInfo;
		} catch (Throwable t) {
			logger.error("getPackageInfo()", t);
			// The result of toString is thrown away here, so this call has no effect on the
			// returned text.
			toString();
			pkgInfo = t.getMessage();
		}
		
		return pkgInfo;
	}
	
	/**
	 * Get ACD Version string
	 * 
	 * @return ACD Version string
	 */
	public String getACDVersionString() {
		String version = "";
		
		for (String adminCode : adminMap.keySet()) {
			// Entries come out in HashMap order, so the order of "code.version" pairs is not
			// stable between instances.
			version += adminCode + "." + adminMap.get(adminCode).getACDVersion() + "|";
		}
		
		if (version.length() > 0) {
			// This drops the trailing "|" separator; an empty map gives an empty string.
			version = version.substring(0, version.length() - 1);
		}
		
		return version;
	}	
	
	/**
	 * to get all version numbers of all administrations
	 * 
	 * @return String the String consisting of all version numbers separated by | 
	 */
	public String getSkmVersionString() {
		String skmVersion = "";
		for (String adminCode : adminMap.keySet()) {
			AdminData adminData = adminMap.get(adminCode);
			// Versions from every admin are joined with no admin code in front, so the owning
			// admin cannot be recovered from the string.
			for (String version : adminData.getESKMVersion()) {
				skmVersion += version + "|";
			}
		}
		if (skmVersion.length() > 0) {
			skmVersion = skmVersion.substring(0, skmVersion.length() - 1); // eliminate the last "|"
		}
		return skmVersion;
	}

	/**
	 * Get test config checksum string
	 * 
	 * @return test config checksum string
	 */
	public String getTestConfigChecksumString() {
		String result = "";
		
		for (String adminCode : adminMap.keySet()) {
			long testConfigChecksum = adminMap.get(adminCode).getTestConfigChecksum();
			
			// Admins whose checksum is 0, meaning not loaded or cleared by setActive, are left out
			// of the string.
			if (testConfigChecksum != 0L) {
				result += adminCode + "." + testConfigChecksum + "|";
			}
		}
		
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		
		return result;
	}

	/**
	 * Get package loaded status
	 * 
	 * @return package loaded status
	 */
	public String getPackageLoadedStatus() {
		return pkgId + "; " + systemVersion + "; " + getLoadDateString() + "; " + getLastAccessString();
	}
	
	/**
	 * Get text description
	 *  
	 * @return Text description
	 */
	public String toString() {
		StringBuffer s = new StringBuffer("PackageAdminData:\n");
		
		s.append("systemVersion = ").append(systemVersion).append("\n");
		s.append("pkgId = ").append(pkgId).append("\n");
		s.append("\tpkgDescription = ").append(pkgDescription).append("\n");
		s.append("\tloadedTimestamp = ").append(getLoadedString()).append("\n");
		s.append("\tloadedOnDemandTimestamp = ").append(getLoadedOnDemandString()).append("\n");
		s.append("\tloadDate = ").append(getLoadDateString()).append("\n");
		s.append("\texpirationDate = ").append(getExpirationDateString()).append("\n");
		s.append("\tlastAccessTimestamp = ").append(getLastAccessString()).append("\n");
		s.append("\txmlProcessMode = ").append(xmlProcessMode).append("\n");
		s.append("\tpreBuiltObjectMode = ").append(preBuiltObjectMode).append("\n");
		s.append("\tisUseLatestVersion = ").append(isUseLatestVersion).append("\n");
		s.append("\treleaseNum = ").append(releaseNum).append("\n");
		s.append("\tearlyDeliveryDate = ").append(earlyDeliveryDate).append("\n");
		s.append("\tlaterDeliveryDate = ").append(laterDeliveryDate).append("\n");
		s.append("\tprogramSystemCode = ").append(programSystemCode).append("\n");
		s.append("\tfunctionCode = ").append(functionCode).append("\n");
		s.append("\tisScoreTest = ").append(isScoreTest).append("\n");
		s.append("\tskmCode = ").append(skmCode).append("\n");
		s.append("\tskmChecksum = ").append(skmChecksum).append("\n");
		s.append("\tblockFormChecksum = ").append(blockFormChecksum).append("\n");
		s.append("\tblockFormLoadedTimestamp = ").append(getBlockFormLoadedString()).append("\n");
		s.append("\tisXMLPackage = ").append(isXMLPackage).append("\n");
		s.append("\tisPackageExist = ").append(isPackageExist).append("\n");
		s.append("\tpkgType = ").append(pkgType).append("\n");
		s.append("\treviewPkgId = ").append(reviewPkgId).append("\n");
		s.append("\tdemandLoadHour = ").append(demandLoadHour).append("\n");
		s.append("\tisPackageLoaded = ").append(isPackageLoaded).append("\n");
		s.append("\tinstanceURL = ").append(instanceURL).append("\n");
		s.append("\tisSingleInstance = ").append(isSingleInstance).append("\n");
		s.append("\tisExported = ").append(isExported).append("\n");
		s.append("\tcompBlockChecksum = ").append(compBlockTimestamp).append("\n");
		s.append("\truleChecksum = ").append(ruleTimestamp).append("\n");
		s.append("\tisIntendedMajor = ").append(isIM).append("\n");
		s.append("\tisAttendedInstitution = ").append(isAI).append("\n");
		s.append("\tisDestinationInstitution = ").append(isDI).append("\n");
		s.append("\tinstanceId = ").append(instanceId).append("\n");
		s.append("\tisFormExclusionDataExist = ").append(isFormExclusionSupported).append("\n");
		s.append("\tpkgStructure = ").append(pkgStructure).append("\n");
		s.append("\tdeliveryMethod = ").append(deliveryMethod).append("\n");
		s.append("\tscoreModule = ").append(scoreModule).append("\n");
		s.append("\tisPrebuiltObjectOnFile = ").append(isPrebuiltObjectOnFile).append("\n");
		s.append("\tcontentFile = ").append(contentFile).append("\n");
		s.append("\tpackageChecksum = ").append(packageChecksum).append("\n");
        s.append("\tisetVersion = ").append(isetVersion).append("\n");
        s.append("\tformRelationChecksum = ").append(formRelationTimestamp).append("\n");
        s.append("\tisMultiplePackage = ").append(isMultiplePackage).append("\n");
		
		// Admins are listed in map iteration order.
		for (AdminData adminData : adminMap.values()) {
			s.append(adminData.toString()).append("\n");
		}
			
		return s.toString();
	}

	/**
	 * Get log title
	 *  
	 * @return Log title
	 */
	public static String getLogTitle() {
		// The column order here must match getLogText, field by field. Note that the third column
		// of getLogText prints the load date, not the loaded timestamp.
		StringBuffer s = new StringBuffer("PackageAdminData: ");
		
		s.append("systemVersion, ");
		s.append("pkgId, ");
		s.append("loadedTimestamp, ");
		s.append("loadedOnDemandTimestamp, ");
		s.append("lastAccessTimestamp, ");
		s.append("programSystemCode, ");
		s.append("demandLoadHour, ");
		s.append("isPackageLoaded, ");
		s.append("instanceURL, ");
		s.append("isSingleInstance, ");
		s.append("compBlockTimestamp, ");
		s.append("skmChecksum, ");
		s.append("blockFormChecksum, ");
		s.append("blockFormLoadedTimestamp, ");
		s.append("ruleTimestamp, ");
		s.append("isIM, ");
		s.append("isAI, ");
		s.append("isDI, ");
		s.append("instanceId, ");
		s.append("isFormExclusionSupported, ");
		s.append("pkgStructure, ");
		s.append("deliveryMethod, ");
		s.append("scoreModele, ");
		s.append("contentFile, ");
		s.append("packageChecksum, ");
		s.append("isetVersion, ");
		s.append("formRelationTimestamp, ");
		s.append("isMultiplePackage\n");

		s.append(AdminData.getLogTitle());
		
		return s.toString();
	}

	/**
	 * Get package administrative data text as single line for logging
	 *  
	 * @return Log text
	 */
	public String getLogText() {
		StringBuffer s = new StringBuffer("PackageAdminData: ");
		
		s.append(systemVersion).append(", ");
		s.append(pkgId).append(", ");
		s.append(getLoadDateString()).append(", ");
		s.append(getLoadedOnDemandString()).append(", ");
		s.append(getLastAccessString()).append(", ");
		s.append(programSystemCode).append(", ");
		s.append(demandLoadHour).append(", ");
		s.append(isPackageLoaded).append(", ");
		s.append(instanceURL).append(", ");
		s.append(isSingleInstance).append(", ");
		s.append(compBlockTimestamp).append(", ");
		s.append(skmChecksum).append(", ");
		s.append(blockFormChecksum).append(", ");
		s.append(getBlockFormLoadedString()).append(", ");
		s.append(ruleTimestamp).append(", ");
		s.append(isIM).append(", ");
		s.append(isAI).append(", ");
		s.append(isDI).append(", ");
		s.append(instanceId).append(", ");
		s.append(isFormExclusionSupported).append(", ");
		s.append(pkgStructure).append(", ");
		s.append(deliveryMethod).append(", ");
		s.append(scoreModule).append(", ");
		s.append(contentFile).append(", ");
		s.append(packageChecksum).append(", ");
		s.append(isetVersion).append(", ");
		s.append(formRelationTimestamp).append(", ");
		s.append(isMultiplePackage).append(", ");

		// Each admin is wrapped in braces after the package fields, matching the AdminData title
		// appended to the log title.
		for (AdminData adminData : adminMap.values()) {
			s.append("{").append(adminData.getLogText()).append("} ");
		}

		return s.toString();
	}

	/*
	 * Test sets, files and load state of the package (multi-test-set packages)
	 */
	private Map<String, TestSetAdminData> testSetAdminMap = new HashMap<String, TestSetAdminData>();
	private String title;
	private String targetSystem;
	private String xmlType;
	private String contentId;
	private String contentChecksum;
	private long contentFileSize;
	private long createTimestamp;
	private long combAssignChecksum;
	private Integer acdDownloadTime = 0;
	private Integer keyDownloadTime = 0;
	private boolean isAIDI;
	private boolean isClientExternalDataSupported;
	private boolean isCompositePackage;
	private boolean isMultipleMetaForms;
	private boolean isLocalLoad;
	private boolean isUseAUKey;
	private String[] sesAttribute;
	private transient Map<String, SecretKey> auKeyMap = new HashMap<String, SecretKey>();
	private File fileLocation;
	private String packageAdminFileName;
	private String packageFileName;
	private String itemInfoFileName;
	private List<String> messageList = new ArrayList<String>();

	/**
	 * @return the admin data of a test set; it is created empty the first time it is asked for
	 */
	public TestSetAdminData getTestSetAdminData(String testSetId) {
		TestSetAdminData data = testSetAdminMap.get(testSetId);
		if (data == null) {
			data = new TestSetAdminData(pkgId, testSetId);
			testSetAdminMap.put(testSetId, data);
		}
		return data;
	}

	/**
	 * @param isSorted true to have the test sets in the order of the package
	 * @return the test sets of the package's admins
	 */
	public ArrayList<String> getTestSetIdList(boolean isSorted) {
		ArrayList<String> list = new ArrayList<String>(testSetAdminMap.keySet());
		for (AdminData adminData : adminMap.values()) {
			for (String testSetId : adminData.getTestSetIdList()) {
				if (!list.contains(testSetId)) {
					list.add(testSetId);
				}
			}
		}
		return isSorted ? sortTestSetList(list) : list;
	}

	/**
	 * @return the test sets in the order of the package
	 */
	public ArrayList<String> sortTestSetList(List<String> testSetIdList) {
		ArrayList<String> list = new ArrayList<String>(testSetIdList);
		Collections.sort(list, Comparator.comparingInt((String id) -> getTestSetAdminData(id).getCompOrderIndex()));
		return list;
	}

	/**
	 * @param testCode program and test code, the first six characters of a test set id
	 * @return the test set of the test code, null if the package has none
	 */
	public String findTestSetId(String testCode) {
		for (String testSetId : getTestSetIdList(true)) {
			if (testSetId.length() >= 6 && testSetId.substring(0, 6).equalsIgnoreCase(testCode)) {
				return testSetId;
			}
		}
		return null;
	}

	public List<String> getActiveAdminCodeList() {
		List<String> list = new ArrayList<String>();
		for (AdminData adminData : getActiveAdmin()) {
			list.add(adminData.getAdminCode());
		}
		return list;
	}

	public List<AdminData> getInactiveAdmin() {
		List<AdminData> list = new ArrayList<AdminData>();
		for (AdminData adminData : adminMap.values()) {
			if (!adminData.isActive()) {
				list.add(adminData);
			}
		}
		return list;
	}

	/**
	 * @return admin code vs admin data of the admins loaded
	 */
	public Map<String, AdminData> getLoadedAdminMap() {
		return adminMap;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTargetSystem() {
		return targetSystem;
	}

	public void setTargetSystem(String targetSystem) {
		this.targetSystem = targetSystem;
	}

	public String getXMLType() {
		return xmlType;
	}

	public void setXMLType(String xmlType) {
		this.xmlType = xmlType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentChecksum() {
		return contentChecksum;
	}

	public void setContentChecksum(String contentChecksum) {
		this.contentChecksum = contentChecksum;
	}

	public void setContentFileSize(long contentFileSize) {
		this.contentFileSize = contentFileSize;
	}

	public long getCreateTimestamp() {
		return createTimestamp;
	}

	public void setCreateTimestamp(long createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public long getCombAssignChecksum() {
		return combAssignChecksum;
	}

	public void setCombAssignChecksum(long combAssignChecksum) {
		this.combAssignChecksum = combAssignChecksum;
	}

	/**
	 * @return minutes before the admin start the ACD may be downloaded, 0 if not at all
	 */
	public int getACDDownloadTime() {
		return acdDownloadTime;
	}

	public void setACDDownloadTime(Integer acdDownloadTime) {
		this.acdDownloadTime = acdDownloadTime;
	}

	/**
	 * @return minutes before the admin start the package key may be downloaded
	 */
	public int getKeyDownloadTime() {
		return keyDownloadTime;
	}

	public void setKeyDownloadTime(Integer keyDownloadTime) {
		this.keyDownloadTime = keyDownloadTime;
	}

	public boolean isAIDI() {
		return isAIDI;
	}

	public void setAIDI(boolean isAIDI) {
		this.isAIDI = isAIDI;
	}

	/**
	 * @return true if the package's program has client external data
	 */
	public boolean isClientExternalDataSupported() {
		return isClientExternalDataSupported;
	}

	public void setClientExternalDataSupported(boolean isClientExternalDataSupported) {
		this.isClientExternalDataSupported = isClientExternalDataSupported;
	}

	public boolean isCompositePackage() {
		return isCompositePackage;
	}

	public void setCompositePackage(boolean isCompositePackage) {
		this.isCompositePackage = isCompositePackage;
	}

	public boolean isMultipleMetaForms() {
		return isMultipleMetaForms;
	}

	public void setMultipleMetaForms(boolean isMultipleMetaForms) {
		this.isMultipleMetaForms = isMultipleMetaForms;
	}

	public void setSESAttribute(String[] sesAttribute) {
		this.sesAttribute = sesAttribute;
	}

	/**
	 * @return true if the package was loaded from files on this server
	 */
	public boolean isLocalLoad() {
		return isLocalLoad;
	}

	public void setLocalLoad(boolean isLocalLoad) {
		this.isLocalLoad = isLocalLoad;
	}

	/**
	 * @return true if the assembler units of the package are encrypted with their own keys
	 */
	public boolean isUseAUKey() {
		return isUseAUKey;
	}

	public void setUseAUKey(boolean isUseAUKey) {
		this.isUseAUKey = isUseAUKey;
	}

	public void setAUKeyMap(Map<String, SecretKey> auKeyMap) {
		this.auKeyMap = auKeyMap;
	}

	public SecretKey getAUKey(String auId) {
		return auKeyMap == null ? null : auKeyMap.get(auId);
	}

	/**
	 * @return messages about what is missing in the package; the package is in error if there are any
	 */
	public List<String> getMessageList() {
		return messageList;
	}

	public void addMessage(String message) {
		messageList.add(message);
	}

	public boolean isError() {
		return !messageList.isEmpty();
	}

	/*
	 * Package files: all in the file location of the package
	 */
	public File getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(File fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getPackageAdminFileName() {
		return packageAdminFileName;
	}

	public void setPackageAdminFileName(String packageAdminFileName) {
		this.packageAdminFileName = packageAdminFileName;
	}

	public String getPackageFileName() {
		return packageFileName;
	}

	public void setPackageFileName(String packageFileName) {
		this.packageFileName = packageFileName;
	}

	public File getPackageFile() {
		return packageFileName == null ? null : new File(fileLocation, packageFileName);
	}

	public File getPackageAdminFile() {
		return packageAdminFileName == null ? null : new File(fileLocation, packageAdminFileName);
	}

	public String getItemInfoFileName() {
		return itemInfoFileName;
	}

	public void setItemInfoFileName(String itemInfoFileName) {
		this.itemInfoFileName = itemInfoFileName;
	}

	public File getItemInfoFile() {
		return itemInfoFileName == null ? null : new File(fileLocation, itemInfoFileName);
	}

	/**
	 * @return the ACD file of the admin's current ACD version, null without a version
	 */
	public File getACDFile(String testSetId, String adminCode) {
		int version = getTestSetAdminData(testSetId).getACDVersion(adminCode);
		if (fileLocation == null || version == 0) {
			return null;
		}
		return new File(fileLocation, testSetId + "_" + adminCode + "_" + version + ".acd");
	}

	public File getACDBaseFile(String testSetId, String adminCode) {
		return new File(fileLocation, testSetId + "_" + adminCode + ".acb");
	}

	/**
	 * @return the form blocking file of the test set's current blocking, null without one
	 */
	public File getBlockFile(String testSetId) {
		long time = getTestSetAdminData(testSetId).getBlockFormUpdateTime();
		if (fileLocation == null || time == 0) {
			return null;
		}
		return new File(fileLocation, testSetId + "_" + time + ".blk");
	}

	/**
	 * @return the test configuration file of the admin's current configuration, null without one
	 */
	public File getTestConfigFile(String testSetId, String adminCode) {
		long time = getTestSetAdminData(testSetId).getTestConfigUpdateTime(adminCode);
		if (fileLocation == null || time == 0) {
			return null;
		}
		return new File(fileLocation, testSetId + "_" + adminCode + "_" + time + ".tcf");
	}

	public File getScoreFile(String testSetId, String adminCode, String scVersion) {
		if (fileLocation == null || scVersion == null) {
			return null;
		}
		return new File(fileLocation, testSetId + "_" + adminCode + "_" + scVersion + ".scr");
	}

	/**
	 * @return the score config files of all versions of the admin
	 */
	public List<File> getScoreFile(String testSetId, String adminCode) {
		List<File> list = new ArrayList<File>();
		for (String scVersion : getTestSetAdminData(testSetId).getESKMVersion(adminCode)) {
			list.add(getScoreFile(testSetId, adminCode, scVersion));
		}
		return list;
	}

	/**
	 * @return every file of the package that exists by its admin data
	 */
	public List<File> getAllFile() {
		List<File> list = new ArrayList<File>();
		if (packageAdminFileName != null) {
			list.add(new File(fileLocation, packageAdminFileName));
		}
		if (getPackageFile() != null) {
			list.add(getPackageFile());
		}
		if (getItemInfoFile() != null) {
			list.add(getItemInfoFile());
		}
		for (String testSetId : getTestSetIdList(false)) {
			if (getBlockFile(testSetId) != null) {
				list.add(getBlockFile(testSetId));
			}
			for (String adminCode : getAdminCodeList()) {
				if (getACDFile(testSetId, adminCode) != null) {
					list.add(getACDFile(testSetId, adminCode));
					list.add(getACDBaseFile(testSetId, adminCode));
				}
				if (getTestConfigFile(testSetId, adminCode) != null) {
					list.add(getTestConfigFile(testSetId, adminCode));
				}
				list.addAll(getScoreFile(testSetId, adminCode));
			}
		}
		return list;
	}
}
