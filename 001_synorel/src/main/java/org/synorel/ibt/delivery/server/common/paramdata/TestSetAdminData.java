package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The admin data of one test set of a package: per admin the version of its ACD, the versions of
 * its score configurations and the update time of its test configuration, the blocked forms, and
 * when each of these was loaded.
 */
public class TestSetAdminData implements Serializable {
	private static final long serialVersionUID = -6811722861536472904L;

	private String pkgId;
	private String testSetId;
	/**
	 * 1-based place of the test set in the package.
	 */
	private int compOrderIndex;

	private Map<String, Integer> acdVersionMap = new HashMap<String, Integer>();
	private long acdLoadedTimestamp;

	private Map<String, List<String>> eskmVersionMap = new HashMap<String, List<String>>();
	private long eskmLoadedTimestamp;

	private Map<String, Long> testConfigUpdateTimeMap = new HashMap<String, Long>();
	private long testConfigLoadedTimestamp;

	private List<FormBlockInfo> blockFormList = new ArrayList<FormBlockInfo>();
	private long blockFormUpdateTime;
	private long blockFormLoadedTimestamp;

	public TestSetAdminData(String pkgId, String testSetId) {
		this.pkgId = pkgId;
		this.testSetId = testSetId;
	}

	public String getPkgId() {
		return pkgId;
	}

	public String getTestSetId() {
		return testSetId;
	}

	public int getCompOrderIndex() {
		return compOrderIndex;
	}

	public void setCompOrderIndex(int compOrderIndex) {
		this.compOrderIndex = compOrderIndex;
	}

	/**
	 * @return the ACD version of the admin, 0 if there is none
	 */
	public int getACDVersion(String adminCode) {
		Integer version = acdVersionMap.get(adminCode);
		return version == null ? 0 : version;
	}

	public void setACDVersion(String adminCode, int version) {
		acdVersionMap.put(adminCode, version);
	}

	/** @return the removed version, null if the admin had none */
	public Integer removeACDVersion(String adminCode) {
		return acdVersionMap.remove(adminCode);
	}

	public void setACDLoadedTimestamp(long acdLoadedTimestamp) {
		this.acdLoadedTimestamp = acdLoadedTimestamp;
	}

	/**
	 * @return the score config versions of the admin, empty if there are none
	 */
	public List<String> getESKMVersion(String adminCode) {
		List<String> list = eskmVersionMap.get(adminCode);
		return list == null ? new ArrayList<String>() : list;
	}

	public String getESKMVersionString(String adminCode) {
		return String.join(",", getESKMVersion(adminCode));
	}

	public List<String> getESKMVersionAdminCodeList() {
		return new ArrayList<String>(eskmVersionMap.keySet());
	}

	public void setESKMVersion(String adminCode, List<String> versionList) {
		eskmVersionMap.put(adminCode, versionList);
	}

	public void addESKMVersion(String adminCode, String version) {
		List<String> list = eskmVersionMap.get(adminCode);
		if (list == null) {
			list = new ArrayList<String>();
			eskmVersionMap.put(adminCode, list);
		}
		if (!list.contains(version)) {
			list.add(version);
		}
	}

	/**
	 * @return the score config versions of the admin that are missing from the given list
	 */
	public List<String> getNewESKMVersion(String adminCode, List<String> versionList) {
		List<String> newList = new ArrayList<String>();
		for (String version : getESKMVersion(adminCode)) {
			if (versionList == null || !versionList.contains(version)) {
				newList.add(version);
			}
		}
		return newList;
	}

	/**
	 * @return true if the admin has exactly the versions of the given list
	 */
	public boolean compareESKMVersion(String adminCode, List<String> versionList) {
		List<String> list = getESKMVersion(adminCode);
		return versionList != null && list.size() == versionList.size() && list.containsAll(versionList);
	}

	/** @return the removed versions, null if the admin had none */
	public List<String> removeESKMVersion(String adminCode) {
		return eskmVersionMap.remove(adminCode);
	}

	public void removeESKMVersion(String adminCode, String version) {
		List<String> list = eskmVersionMap.get(adminCode);
		if (list != null) {
			list.remove(version);
		}
	}

	public void setESKMLoadedTimestamp(long eskmLoadedTimestamp) {
		this.eskmLoadedTimestamp = eskmLoadedTimestamp;
	}

	/**
	 * @return the update time of the test configuration of the admin, 0 if there is none
	 */
	public long getTestConfigUpdateTime(String adminCode) {
		Long time = testConfigUpdateTimeMap.get(adminCode);
		return time == null ? 0 : time;
	}

	public void setTestConfigUpdateTime(String adminCode, long time) {
		testConfigUpdateTimeMap.put(adminCode, time);
	}

	/** @return the removed update time, null if the admin had none */
	public Long removeTestConfigUpdateTime(String adminCode) {
		return testConfigUpdateTimeMap.remove(adminCode);
	}

	public List<String> getTestConfigAdminCodeList() {
		return new ArrayList<String>(testConfigUpdateTimeMap.keySet());
	}

	public void setTestConfigLoadedTimestamp(long testConfigLoadedTimestamp) {
		this.testConfigLoadedTimestamp = testConfigLoadedTimestamp;
	}

	public List<FormBlockInfo> getBlockFormList() {
		return blockFormList;
	}

	public void setBlockFormList(List<FormBlockInfo> blockFormList) {
		this.blockFormList = blockFormList;
	}

	public long getBlockFormUpdateTime() {
		return blockFormUpdateTime;
	}

	public void setBlockFormUpdateTime(long blockFormUpdateTime) {
		this.blockFormUpdateTime = blockFormUpdateTime;
	}

	public long getBlockFormLoadedTimestamp() {
		return blockFormLoadedTimestamp;
	}

	public void setBlockFormLoadedTimestamp(long blockFormLoadedTimestamp) {
		this.blockFormLoadedTimestamp = blockFormLoadedTimestamp;
	}

	/** The update time of the admin's test configuration as a timestamp, "" if there is none. */
	public String getTestConfigUpdateTimeString(String adminCode) {
		return timeString(getTestConfigUpdateTime(adminCode));
	}

	public String getTestConfigLoadedString() {
		return timeString(testConfigLoadedTimestamp);
	}

	public String getBlockFormUpdateTimeString() {
		return timeString(blockFormUpdateTime);
	}

	public String getBlockFormLoadedTimestampString() {
		return timeString(blockFormLoadedTimestamp);
	}

	private static String timeString(long time) {
		return time == 0 ? "" : new java.sql.Timestamp(time).toString();
	}

	@Override
	public String toString() {
		return "TestSetAdminData [" + pkgId + ", " + testSetId + ", order = " + compOrderIndex + ", ACD = " + acdVersionMap
				+ " (" + acdLoadedTimestamp + "), eSKM = " + eskmVersionMap + " (" + eskmLoadedTimestamp + "), test config = "
				+ testConfigUpdateTimeMap + " (" + testConfigLoadedTimestamp + "), block forms = " + blockFormList.size()
				+ " (" + blockFormUpdateTime + ", " + blockFormLoadedTimestamp + ")]";
	}
}
