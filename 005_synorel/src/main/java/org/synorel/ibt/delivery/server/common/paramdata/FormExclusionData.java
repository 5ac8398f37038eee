package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Forms excluded for one appointment, together with the site, program and admin date they belong
 * to.
 */
public class FormExclusionData implements Serializable{

	private static final long serialVersionUID = -7928976295804637616L;
	private String siteCode;
	private String appointmentId;
	private String programCode;
	private String adminDate;
	private String fileName;
	/**
	 * Starts empty and never null. The getter returns the live list, so changes made by callers
	 * are kept.
	 */
	private List<String> formList = new ArrayList<String>();
	
	public String getAppointmentId() {
		return appointmentId;
	}
	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}
	public String getSiteCode() {
		return siteCode;
	}
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}
	public String getProgramCode() {
		return programCode;
	}
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
	public String getAdminDate() {
		return adminDate;
	}
	public void setAdminDate(String adminDate) {
		this.adminDate = adminDate;
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<String> getFormList() {
		return formList;
	}
	
	/**
	 * Duplicates are not removed.
	 */
	public void addForm(String form){
		formList.add(form);
	}
}
