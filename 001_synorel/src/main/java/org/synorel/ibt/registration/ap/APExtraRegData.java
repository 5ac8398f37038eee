package org.synorel.ibt.registration.ap;

import org.synorel.ibt.registration.ExtraRegData;

/**
 * The AP registration extras: the exam, the test center and when the admin takes place.
 */
public class APExtraRegData extends ExtraRegData {

	private static final long serialVersionUID = 1L;
	private String examCode;
	private String testCenterNumber;
	private String adminDate;
	private String adminDay;
	private String adminTime;

	public String getExamCode() {
		return examCode;
	}

	public void setExamCode(String examCode) {
		this.examCode = examCode;
	}

	public String getTestCenterNumber() {
		return testCenterNumber;
	}

	public void setTestCenterNumber(String testCenterNumber) {
		this.testCenterNumber = testCenterNumber;
	}

	/** The admin date as MMDDYY. */
	public String getAdminDate() {
		return adminDate;
	}

	public void setAdminDate(String adminDate) {
		this.adminDate = adminDate;
	}

	public String getAdminDay() {
		return adminDay;
	}

	public void setAdminDay(String adminDay) {
		this.adminDay = adminDay;
	}

	public String getAdminTime() {
		return adminTime;
	}

	public void setAdminTime(String adminTime) {
		this.adminTime = adminTime;
	}
}
