package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forms excluded for one appointment, together with the site, program and admin date they belong
 * to.
 */
public class ExclusionData implements Serializable{

	private static final long serialVersionUID = -7928976295804637616L;
	private String siteCode;
	private String appointmentId;
	private String programCode;
	private String testCode;
	private String adminDate;
	private String fileName;
	/**
	 * Starts empty and never null. The getter returns the live list, so changes made by callers
	 * are kept.
	 */
	private List<String> formList = new ArrayList<String>();
	/**
	 * AU id vs the number of times it is listed for this appointment and test code.
	 */
	private Map<String, Integer> auMap = new HashMap<String, Integer>();
	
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

	public String getTestCode() {
		return testCode;
	}
	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}

	/**
	 * Adds one excluded form, or, when isForm is false, a comma separated run of AU ids.
	 */
	public void addForm(String form, boolean isForm) {
		formList.add(form);
		if (!isForm) {
			for (String au : form.split(",")) {
				au = au.trim();
				if (au.length() > 0) {
					Integer count = auMap.get(au);
					auMap.put(au, count == null ? 1 : count + 1);
				}
			}
		}
	}

	public void addFormList(List<String> forms, boolean isForm) {
		for (String form : forms) {
			addForm(form, isForm);
		}
	}

	public Map<String, Integer> getAUMap() {
		return auMap;
	}
}
