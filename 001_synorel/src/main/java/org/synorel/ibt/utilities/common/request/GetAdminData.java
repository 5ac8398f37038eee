/*
 * Identifies an instance and a package plus lists of test set ids and admin codes, built by one of
 * three constructors; getPkgId fulfils PackageRequestIF.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetAdminData extends RequestBase implements PackageRequestIF { 
	private static final long serialVersionUID = 4488702836240179227L;

	private String instance;
	private String pkgId;
	private List<String> testSetIdList;
	private List<String> adminCodeList;
	
	/**
	 * Stores the given lists by reference, so changes the caller makes to them later are visible
	 * through the getters.
	 */
	public GetAdminData(String instance, 
						String pkgId, 
						List<String> testSetIdList, 
						List<String> adminCodeList) {
		this.instance = instance;
		this.pkgId = pkgId;
		this.testSetIdList = testSetIdList;
		this.adminCodeList = adminCodeList;
	}
	
	/**
	 * Builds one-element lists from single values, so ("I", "P", "T", "A") gives testSetIdList [T]
	 * and adminCodeList [A].
	 */
	public GetAdminData(String instance, String pkgId, String testSetId, String adminCode) {
		this.instance = instance;
		this.pkgId = pkgId;
		testSetIdList = new ArrayList<String>();
		testSetIdList.add(testSetId);
		adminCodeList = new ArrayList<String>();
		adminCodeList.add(adminCode);
	}
	
	/**
	 * Leaves testSetIdList null, so anyone calling getTestSetIdList on a request built this way
	 * must handle null.
	 */
	public GetAdminData(String instance, String pkgId, String adminCode) {
		this.instance = instance;
		this.pkgId = pkgId;
		this.adminCodeList = new ArrayList<String>();
		this.adminCodeList.add(adminCode);
	}
	
	public String getInstance() {
		return instance;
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
