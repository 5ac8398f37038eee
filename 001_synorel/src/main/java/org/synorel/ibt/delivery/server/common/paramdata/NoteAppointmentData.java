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
}
