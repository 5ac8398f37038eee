package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * One step of synchronizing a package with its master or its files: what is to be done
 * (the process type) for which test set and admin.
 */
public class ProcessAdminData implements Serializable {
	private static final long serialVersionUID = 2748113190618839024L;

	/**
	 * The process types in the order they are carried out.
	 */
	private static final List<String> PROCESS_ORDER = Arrays.asList("Package Admin", "New Admin",
			"Admin Inactive To Active", "Update Admin", "Admin Active To Inactive", "Delete Admin", "Test Config",
			"Form Blocking", "ACD", "ScoreConfig Object");

	private String pkgId;
	private String testSetId;
	private String adminCode;
	private String processType;
	private AdminData adminData;
	private List<String> eskmList;
	private boolean isACDOnCP;

	public ProcessAdminData(String pkgId, String testSetId, String adminCode, String processType) {
		this.pkgId = pkgId;
		this.testSetId = testSetId;
		this.adminCode = adminCode;
		this.processType = processType;
	}

	public String getPkgId() {
		return pkgId;
	}

	public String getTestSetId() {
		return testSetId;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public String getProcessType() {
		return processType;
	}

	/**
	 * @return the place of the process type in the order of processing
	 */
	public Integer getProcessIndex() {
		return PROCESS_ORDER.indexOf(processType);
	}

	public AdminData getAdminData() {
		return adminData;
	}

	public void setAdminData(AdminData adminData) {
		this.adminData = adminData;
	}

	/**
	 * @return the score config versions to be processed
	 */
	public List<String> getESKMList() {
		return eskmList;
	}

	public void setESKMList(List<String> eskmList) {
		this.eskmList = eskmList;
	}

	/**
	 * @return true if the cache proxy already holds an ACD of this admin
	 */
	public boolean isACDOnCP() {
		return isACDOnCP;
	}

	public void setACDOnCP(boolean isACDOnCP) {
		this.isACDOnCP = isACDOnCP;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProcessAdminData)) {
			return false;
		}
		ProcessAdminData other = (ProcessAdminData) o;
		return Objects.equals(pkgId, other.pkgId) && Objects.equals(testSetId, other.testSetId)
				&& Objects.equals(adminCode, other.adminCode) && Objects.equals(processType, other.processType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(pkgId, testSetId, adminCode, processType);
	}

	@Override
	public String toString() {
		return "ProcessAdminData [" + processType + ", " + pkgId + ", " + testSetId + ", " + adminCode + "]";
	}
}
