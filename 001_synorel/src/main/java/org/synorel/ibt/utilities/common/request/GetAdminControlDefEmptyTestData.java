/*
 * Names one package together with lists of test set ids and admin codes; the getPkgId override
 * satisfies PackageRequestIF.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetAdminControlDefEmptyTestData extends RequestBase implements PackageRequestIF { 
	private static final long serialVersionUID = -9068070803956003189L;

	private String pkgId;
	private List<String> testSetIdList;
	private List<String> adminCodeList;
	
	/**
	 * Keeps the caller's lists themselves rather than copies, so later changes to them show
	 * through the getters.
	 */
	public GetAdminControlDefEmptyTestData(String pkgId, 
							 List<String> testSetIdList,
							 List<String> adminCodeList) {
		this.pkgId = pkgId;
		this.testSetIdList = testSetIdList;
		this.adminCodeList = adminCodeList;
	}
	
	/**
	 * Wraps each single value in a new one-element ArrayList: ("P", "T", "A") yields testSetIdList
	 * [T] and adminCodeList [A]; a null argument becomes a list holding one null.
	 */
	public GetAdminControlDefEmptyTestData(String pkgId, String testSetId, String adminCode) {
		this.pkgId = pkgId;
		testSetIdList = new ArrayList<String>();
		testSetIdList.add(testSetId);
		adminCodeList = new ArrayList<String>();
		adminCodeList.add(adminCode);
	}

	@Override
	public String getPkgId() {
		return pkgId;
	}
	
	public List<String> getTestSetIdList() {
		return testSetIdList;
	}
	
	public List<String> getAdminCodeList() {
		return adminCodeList;
	}
}
