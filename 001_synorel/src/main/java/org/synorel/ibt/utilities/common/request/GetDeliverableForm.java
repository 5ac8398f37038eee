/*
 * Holds a package id, an optional test set id and an admin code, plus a remote URL that stays null
 * until setRemoteURL; getRemoteURL satisfies RemoteRequestIF.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetDeliverableForm extends RequestBase implements RemoteRequestIF { 
	private static final long serialVersionUID = 3319469234610279820L;

	private String pkgId;
	private String testSetId;
	private String adminCode;
	private URLData remoteURL;
	
	public GetDeliverableForm(String pkgId, String testSetId, String adminCode) {
		this.pkgId = pkgId;
		this.testSetId = testSetId;
		this.adminCode = adminCode;
	}
	
	/**
	 * Omits the test set, so testSetId stays null and getTestSetId returns null for requests built
	 * here.
	 */
	public GetDeliverableForm(String pkgId, String adminCode) {
		this.pkgId = pkgId;
		this.adminCode = adminCode;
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
	
	@Override
	public URLData getRemoteURL() {
		return remoteURL;
	}
	
	public void setRemoteURL(URLData remoteURL) {
		this.remoteURL = remoteURL;
	}
}
