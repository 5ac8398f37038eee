package org.synorel.ibt.rest.data;

import java.io.Serializable;

/**
 * Serializable request bean. Every field can be set after construction, and the no-arg constructor
 * serves code that fills it only through setters.
 */
public class PackageTokenRequest implements Serializable {

	private String siteCode;
	private String packageCode;
	private String programCode;
	private String adminName;
	private String tcaUserName;
	private String password;
	private String apptId;
	private String regSysId;
	private String source;
	private boolean disconnected;

	/**
	 * Defaults to false, so a request built with the no-arg constructor leaves this flag off
	 * unless setDoTCAAuth(true) is called.
	 */
	private boolean doTCAAuth = false;

	/**
	 * @param siteCode			the siteCode
	 * @param apptId			the apptId
	 * @param regSysId 			the regSysId
	 * @param packageCode 		the packageCode
	 * @param adminName 		the adminName
	 * @param programCode 		the programCode
	 * @param source 			the source
	 * @param tcaUserName 		the tcaUserName
	 * @param password 			the password
	 * @param disconnected 		the disconnected
	 * @param doTCAAuth 		the doTCAAuth
	 */
	public PackageTokenRequest(String siteCode, String apptId, String regSysId, String packageCode, String adminName, String programCode, String source, String tcaUserName, String password, boolean disconnected, boolean doTCAAuth) {
		// The parameter order (siteCode, apptId, regSysId, packageCode, adminName, programCode,
		// source, ...) differs from the field order. Most parameters are Strings, so the compiler
		// will not catch two swapped arguments.
		this.siteCode = siteCode;
		this.apptId = apptId;
		this.regSysId = regSysId;
		this.packageCode = packageCode;
		this.adminName = adminName;
		this.programCode = programCode;
		this.source = source;
		this.tcaUserName = tcaUserName;
		this.password = password;
		this.disconnected = disconnected;
		this.doTCAAuth = doTCAAuth;
	}

	/**
	 * Leaves every String null and both flags false.
	 */
	public PackageTokenRequest() {
	}

	/**
	 * @return the siteCode
	 */
	public String getSiteCode() {
		return siteCode;
	}

	/**
	 * @param siteCode the siteCode to set
	 */
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	/**
	 * @return the apptId
	 */
	public String getApptId() {
		return apptId;
	}

	/**
	 * @param apptId the apptId to set
	 */
	public void setApptId(String apptId) {
		this.apptId = apptId;
	}

	/**
	 * @return the regSysId
	 */
	public String getRegSysId() {
		return regSysId;
	}

	/**
	 * @param regSysId the regSysId to set
	 */
	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	/**
	 * @return the packageCode
	 */
	public String getPackageCode() {
		return packageCode;
	}

	/**
	 * @param packageCode the packageCode to set
	 */
	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}

	/**
	 * @return the adminName
	 */
	public String getAdminName() {
		return adminName;
	}

	/**
	 * @param adminName the adminName to set
	 */
	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	/**
	 * @return the programCode
	 */
	public String getProgramCode() {
		return programCode;
	}

	/**
	 * @param programCode the programCode to set
	 */
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the tcaUserName
	 */
	public String getTcaUserName() {
		return tcaUserName;
	}

	/**
	 * @param tcaUserName the tcaUserName to set
	 */
	public void setTCAUserName(String tcaUserName) {
		// The setter spells TCA in capitals while the getter is getTcaUserName, so search for both
		// spellings when renaming this property.
		this.tcaUserName = tcaUserName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param passwd the password to set
	 */
	public void setPassword(String passwd) {
		this.password = passwd;
	}

	/**
	 * @return the disconnected
	 */
	public boolean isDisconnected() {
		return disconnected;
	}

	/**
	 * @param disconnected the disconnected to set
	 */
	public void setDisconnected(boolean disconnected) {
		this.disconnected = disconnected;
	}

	public boolean isDoTCAAuth() {
		return doTCAAuth;
	}

	public void setDoTCAAuth(boolean doTCAAuth) {
		this.doTCAAuth = doTCAAuth;
	}
}
