/*
 * Pairs a test package code with the date it is administered.
 */
package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.Calendar;

public class PackageSchedule implements Serializable {
	private String testPackageCode;
	private Calendar adminDate;

	@Override
	public String toString() {
		// Reads adminDate directly, so the date must be set first; an instance built with the
		// no-arg constructor and no date throws NullPointerException here.
		return "PackageSchedule [pkg=" + testPackageCode + ", date=" + adminDate.getTime().toString() + "]";
	}
	
	public PackageSchedule() {
	}

	public PackageSchedule(String testPackageCode, Calendar adminDate) {
		this.testPackageCode = testPackageCode;
		this.adminDate = adminDate;
	}

	public String getTestPackageCode() {
		return testPackageCode;
	}

	public void setTestPackageCode(String testPackageCode) {
		this.testPackageCode = testPackageCode;
	}

	public Calendar getAdminDate() {
		return adminDate;
	}

	public void setAdminDate(Calendar adminDate) {
		this.adminDate = adminDate;
	}
	
}
