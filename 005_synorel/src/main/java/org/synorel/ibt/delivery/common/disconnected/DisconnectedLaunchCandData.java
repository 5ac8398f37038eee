/*
 * Serializable record of one candidate for a disconnected launch: ids, name, package code and
 * loaded flag, status code, site code, birth date text, admin code and date, launch properties,
 * and an array of DLAdaParameter entries, each holding a code, a description and a time
 * multiplier. DisconnectedLaunchService returns arrays of these records from getRoster and
 * getLaunchedCandidates. The class only stores values: no method here checks, converts or copies
 * anything, so any field may be null or hold whatever the caller set.
 */
package org.synorel.ibt.delivery.common.disconnected;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

public class DisconnectedLaunchCandData implements Serializable {
	private String candId;
	
	private String regSysId;
	
	private String firstName;

	private String lastName;
	
	private String pkgCode;
	
	private boolean pkgLoaded;
	
	private int statusCode;
	
	private String siteCode;
	
	/**
	 * Held as plain text rather than a Date, so no format is checked here; adminDate beside it is
	 * a real Date.
	 */
	private String birthDate;
	
	private String adminCode;
	
	private Date adminDate;
	
	private Properties launchProperties; 
	
	private DLAdaParameter[] adaParameters;
	

	/**
	 * Leaves every object field null, pkgLoaded false and statusCode 0, so values come only
	 * through the setters.
	 */
	public DisconnectedLaunchCandData() {
		
	}
	
	/**
	 * Assigns all thirteen arguments to the matching fields with no checks; the Properties, Date
	 * and array are kept by reference, so a later change the caller makes to them is seen through
	 * the getters.
	 */
	public DisconnectedLaunchCandData(
		String cand_id, 
		String reg_sys_id, 
		String first_name, 
		String last_name, 
		String pkg_code,
		boolean pkg_loaded,
		int status_code,
		String sitecode,
		String bd,
		String adminCode,
		Date adminDate,
		Properties lp,
		DLAdaParameter[] ada
	)
	{
		candId = cand_id;
		regSysId = reg_sys_id;
		firstName = first_name;
		lastName = last_name;
		pkgCode = pkg_code;
		pkgLoaded = pkg_loaded;
		statusCode = status_code;
		siteCode = sitecode;
		birthDate = bd;
		this.adminCode = adminCode;
		this.adminDate = adminDate;
		launchProperties = lp;
		adaParameters = ada;
	}
	
	public String getCandId() {
		return candId;
	}

	public void setCandId(String candId) {
		this.candId = candId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Properties getLaunchProperties() {
		return launchProperties;
	}

	public void setLaunchProperties(Properties launchProperties) {
		this.launchProperties = launchProperties;
	}

	public String getPkgCode() {
		return pkgCode;
	}

	public void setPkgCode(String pkgCode) {
		this.pkgCode = pkgCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}
	
	/**
	 * Nested serializable entry for the adaParameters array: a code, a description and a time
	 * multiplier, each settable after the no-argument constructor.
	 */
	public static class DLAdaParameter implements Serializable {
		private String code;
		
		private String description;
		
		/**
		 * A boxed Float, so it is null until set; a caller unboxing it to float must test for null
		 * first.
		 */
		private Float timeMultiplier;
		
		public DLAdaParameter() {
			
		}
		
		public DLAdaParameter(String code, String description, Float timeMultiplier) {
			this.code = code;
			this.description = description;
			this.timeMultiplier = timeMultiplier;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public Float getTimeMultiplier() {
			return timeMultiplier;
		}

		public void setTimeMultiplier(Float timeMultiplier) {
			this.timeMultiplier = timeMultiplier;
		}
	}
	
	public DLAdaParameter[] getAdaParameters() {
		return adaParameters;
	}

	public void setAdaParameters(DLAdaParameter[] adaParameters) {
		this.adaParameters = adaParameters;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public boolean isPkgLoaded() {
		return pkgLoaded;
	}

	public void setPkgLoaded(boolean pkgLoaded) {
		this.pkgLoaded = pkgLoaded;
	}

	public Date getAdminDate() {
		return adminDate;
	}

	public void setAdminDate(Date adminDate) {
		this.adminDate = adminDate;
	}
	
	
}
