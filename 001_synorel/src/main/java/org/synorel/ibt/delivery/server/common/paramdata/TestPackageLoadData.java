package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A row of the package load table: when a package is loaded and expires, and its download settings.
 */
public class TestPackageLoadData implements Serializable {
	private static final long serialVersionUID = 27055987300447459L;

	private Timestamp createDate;
	private String packageCode;
	private Timestamp loadDate;
	private Timestamp expirationDate;
	private Integer demandLoadHours;
	private String demandLoadFlag;
	private String serverID;
	private Integer minutes;
	private Integer ACDMinutes;
	private boolean mstRequired;
	private String encrypt_pkg_keyTxt;
	private Integer pkgDwnldHrs;

	public TestPackageLoadData(Timestamp createDate, String packageCode, Timestamp loadDate, Timestamp expirationDate, Integer demandLoadHours, String demandLoadFlag, String serverID, Integer minutes, Integer ACDMinutes, boolean mstRequired, String encrypt_pkg_keyTxt, Integer pkgDwnldHrs) {
		this.createDate = createDate;
		this.packageCode = packageCode;
		this.loadDate = loadDate;
		this.expirationDate = expirationDate;
		this.demandLoadHours = demandLoadHours;
		this.demandLoadFlag = demandLoadFlag;
		this.serverID = serverID;
		this.minutes = minutes;
		this.ACDMinutes = ACDMinutes;
		this.mstRequired = mstRequired;
		this.encrypt_pkg_keyTxt = encrypt_pkg_keyTxt;
		this.pkgDwnldHrs = pkgDwnldHrs;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public Timestamp getLoadDate() {
		return loadDate;
	}

	public Timestamp getExpirationDate() {
		return expirationDate;
	}

	public String getDemandLoadFlag() {
		return demandLoadFlag;
	}

	public String getServerID() {
		return serverID;
	}

	public Integer getMinutes() {
		return minutes;
	}

	public Integer getACDMinutes() {
		return ACDMinutes;
	}

	public String getEncrypt_pkg_keyTxt() {
		return encrypt_pkg_keyTxt;
	}

	public Integer getPkgDwnldHrs() {
		return pkgDwnldHrs;
	}
}
