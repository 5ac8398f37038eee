package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class AppointmentType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appointmentID;
	private String appointmentDate;
	private String testingProgram;
	private String testName;
	private String alternateTestID;
	private SiteType site;
	private SpecialAccomodationsType specialAccomodations;

	public String getAppointmentID() {
		return appointmentID;
	}

	public void setAppointmentID(String appointmentID) {
		this.appointmentID = appointmentID;
	}

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public String getTestingProgram() {
		return testingProgram;
	}

	public void setTestingProgram(String testingProgram) {
		this.testingProgram = testingProgram;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getAlternateTestID() {
		return alternateTestID;
	}

	public void setAlternateTestID(String alternateTestID) {
		this.alternateTestID = alternateTestID;
	}

	public SiteType getSite() {
		return site;
	}

	public void setSite(SiteType site) {
		this.site = site;
	}

	public SpecialAccomodationsType getSpecialAccomodations() {
		return specialAccomodations;
	}

	public void setSpecialAccomodations(SpecialAccomodationsType specialAccomodations) {
		this.specialAccomodations = specialAccomodations;
	}
}
