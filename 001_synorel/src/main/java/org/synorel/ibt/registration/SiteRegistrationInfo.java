package org.synorel.ibt.registration;

import java.util.Calendar;
import java.io.Serializable;

/**
 * Data of a registration system request or response.
 */
public class SiteRegistrationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private Calendar adminDate;
	private String pkgName;
	private String registrationCount;
	private String sitecode;

	public Calendar getAdminDate() {
		return adminDate;
	}

	public void setAdminDate(Calendar adminDate) {
		this.adminDate = adminDate;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getRegistrationCount() {
		return registrationCount;
	}

	public void setRegistrationCount(String registrationCount) {
		this.registrationCount = registrationCount;
	}

	public String getSitecode() {
		return sitecode;
	}

	public void setSitecode(String sitecode) {
		this.sitecode = sitecode;
	}
}
