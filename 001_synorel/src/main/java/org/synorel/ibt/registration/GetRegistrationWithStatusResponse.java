package org.synorel.ibt.registration;

import java.util.Date;

import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;

/**
 * The response to a request for a registration and the status of its appointment.
 */
public class GetRegistrationWithStatusResponse extends RegistrationSubsystemResponse {

	private static final long serialVersionUID = 1L;
	private boolean redirectRequired;
	private String tcUrl;
	private TestAppointmentData appointmentData;
	private RegData regData;
	private Date expirationDate;
	private ExtraRegData extraRegData;
	private boolean newAccessCodeGenerated;
	private String packageType;
	private boolean scoreTest;
	private int testStatusCode;

	public TestAppointmentData getAppointmentData() {
		return appointmentData;
	}

	public void setAppointmentData(TestAppointmentData appointmentData) {
		this.appointmentData = appointmentData;
	}

	public RegData getRegData() {
		return regData;
	}

	public void setRegData(RegData regData) {
		this.regData = regData;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public ExtraRegData getExtraRegData() {
		return extraRegData;
	}

	public void setExtraRegData(ExtraRegData extraRegData) {
		this.extraRegData = extraRegData;
	}

	public boolean getNewAccessCodeGenerated() {
		return newAccessCodeGenerated;
	}

	public void setNewAccessCodeGenerated(boolean newAccessCodeGenerated) {
		this.newAccessCodeGenerated = newAccessCodeGenerated;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public boolean getScoreTest() {
		return scoreTest;
	}

	public void setScoreTest(boolean scoreTest) {
		this.scoreTest = scoreTest;
	}

	public int getTestStatusCode() {
		return testStatusCode;
	}

	public void setTestStatusCode(int testStatusCode) {
		this.testStatusCode = testStatusCode;
	}

	public String getTcUrl() {
		return tcUrl;
	}

	public void setTcUrl(String tcUrl) {
		this.tcUrl = tcUrl;
	}

	public boolean isRedirectRequired() {
		return redirectRequired;
	}

	public void setRedirectRequired(boolean redirectRequired) {
		this.redirectRequired = redirectRequired;
	}
}
