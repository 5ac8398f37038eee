/*
 * Fixes package id, test set id, admin code, an int config id and an int version at construction
 * and offers getters only, so a built request cannot be retargeted.
 */
package org.synorel.ibt.utilities.common.request;

/**
 *  Encapsulates a request to delete a test configuration.
 * 
 */
public class DeleteTestConfig extends RequestBase {
	private static final long serialVersionUID = -1473164045331997255L;

	private String pkgId;
	private String testSetId;
	private String adminCode;
	/**
	 * No range check is made on configId or version, so zero or negative values pass through
	 * unchanged.
	 */
	private int configId;
	private int version;	
	
	public DeleteTestConfig(String pkgId, String testSetId, String adminCode,
							int configId, int version) {
		this.pkgId = pkgId;
		this.testSetId = testSetId;
		this.adminCode = adminCode;
		this.configId = configId;
		this.version = version;
	}
	
	public int getConfigId() {
		return configId;
	}
	
	public String getAdminCode() {
		return adminCode;
	}
	
	public String getPkgId() {
		return pkgId;
	}
	
	public String getTestSetId() {
		return testSetId;
	}
	
	public int getVersion() {
		return version;
	}
}
