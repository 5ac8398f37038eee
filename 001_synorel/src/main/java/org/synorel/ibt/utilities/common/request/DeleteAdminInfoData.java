/*
 * Holds a package id, test set id and admin code, all set once in the constructor and only read
 * afterward, since there are no setters.
 */
package org.synorel.ibt.utilities.common.request;

public class DeleteAdminInfoData extends RequestBase {
	private static final long serialVersionUID = -4145956210261491913L;

	private String pkgId;
	private String testSetId;
	private String adminCode;
	
	public DeleteAdminInfoData(String pkgId, String testSetId, String adminCode) {
		this.pkgId = pkgId;
		this.testSetId = testSetId;
		this.adminCode = adminCode;
	}
	
	/**
	 * Exposes pkgId under the name getPackageId rather than getPkgId.
	 */
	public String getPackageId() {
		return pkgId;
	}
	
	public String getTestSetId() {
		return testSetId;
	}
	
	public String getAdminCode() {
		return adminCode;
	}
}
