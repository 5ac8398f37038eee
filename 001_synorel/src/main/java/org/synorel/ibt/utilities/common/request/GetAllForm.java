/*
 * Holds a package id and an optional test set id, both read back unchanged.
 */
package org.synorel.ibt.utilities.common.request;

public class GetAllForm extends RequestBase { 
	private static final long serialVersionUID = -4532708180724348461L;

	private String pkgId;
	private String testSetId;
	
	public GetAllForm(String pkgId, String testSetId) {
		this.pkgId = pkgId;
		this.testSetId = testSetId;
	}
	
	/**
	 * Leaves testSetId null, so getTestSetId returns null for package-only requests.
	 */
	public GetAllForm(String pkgId) {
		this.pkgId = pkgId;
	}
	
	public String getPkgId() {
		return pkgId;
	}
	
	public String getTestSetId() {
		return testSetId;
	}
}
