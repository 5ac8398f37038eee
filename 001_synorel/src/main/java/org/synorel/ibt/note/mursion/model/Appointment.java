package org.synorel.ibt.note.mursion.model;

import java.io.Serializable;

/**
 * Data of a Mursion registration request.
 */
public class Appointment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appointmentDate;
	private String appointmentID;
	private String programCode;
	private Site site;
	private String testingCode;

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public String getAppointmentID() {
		return appointmentID;
	}

	public void setAppointmentID(String appointmentID) {
		this.appointmentID = appointmentID;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public String getTestingCode() {
		return testingCode;
	}

	public void setTestingCode(String testingCode) {
		this.testingCode = testingCode;
	}
}
