package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * An appointment whose registration notes are to be updated, with its status and admin.
 */
public class NoteAppointmentData implements Serializable {
	private static final long serialVersionUID = 360384978244249116L;

	private String appointmentId;
	private String regSysId;
	private int applicationVersion;
	private int status;
	private Timestamp statusUpdateTime;
	private String packageId;
	private String apptPackageId;
	private String subStatus;
	private String adminCode;
	private String stnAdminCode;
	private Date adminDate;
	private String testCenterCode;

	public NoteAppointmentData(String appointmentId, String regSysId, int applicationVersion, int status, Timestamp statusUpdateTime) {
		this.appointmentId = appointmentId;
		this.regSysId = regSysId;
		this.applicationVersion = applicationVersion;
		this.status = status;
		this.statusUpdateTime = statusUpdateTime;
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public int getApplicationVersion() {
		return applicationVersion;
	}

	public int getStatus() {
		return status;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getApptPackageId() {
		return apptPackageId;
	}

	public void setApptPackageId(String apptPackageId) {
		this.apptPackageId = apptPackageId;
	}

	public String getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(String subStatus) {
		this.subStatus = subStatus;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public String getStnAdminCode() {
		return stnAdminCode;
	}

	public void setStnAdminCode(String stnAdminCode) {
		this.stnAdminCode = stnAdminCode;
	}

	public Date getAdminDate() {
		return adminDate;
	}

	public void setAdminDate(Date adminDate) {
		this.adminDate = adminDate;
	}

	public String getTestCenterCode() {
		return testCenterCode;
	}

	public void setTestCenterCode(String testCenterCode) {
		this.testCenterCode = testCenterCode;
	}

	// The note form allocation page (utilities.server.NoteFormAllocationServlet) lists these with
	// the candidate and form, and posts new extra registration data for them.
	private String candidateId;
	private String formCode;
	private org.synorel.ibt.registration.ExtraRegData extraRegData;

	/** An appointment whose extra registration data is to be replaced by the given one. */
	public NoteAppointmentData(String appointmentId, String regSysId, String testCenterCode,
			org.synorel.ibt.registration.ExtraRegData extraRegData) {
		this.appointmentId = appointmentId;
		this.regSysId = regSysId;
		this.testCenterCode = testCenterCode;
		this.extraRegData = extraRegData;
	}

	public String getRegistrationSystemId() {
		return regSysId;
	}

	/** The appointment status code. */
	public int getStatusCode() {
		return status;
	}

	public Timestamp getStatusUpdateTime() {
		return statusUpdateTime;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	public String getFormCode() {
		return formCode;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

	public org.synorel.ibt.registration.ExtraRegData getExtraRegData() {
		return extraRegData;
	}
}
