package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Data of a registration system request or response.
 */
public class SiteRegistrationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private Calendar adminDate;
	private String pkgName;
	private int registrationCount;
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

	public int getRegistrationCount() {
		return registrationCount;
	}

	public void setRegistrationCount(int registrationCount) {
		this.registrationCount = registrationCount;
	}

	public String getSitecode() {
		return sitecode;
	}

	public void setSitecode(String sitecode) {
		this.sitecode = sitecode;
	}
}
