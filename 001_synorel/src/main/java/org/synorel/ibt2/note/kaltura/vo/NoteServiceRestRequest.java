package org.synorel.ibt2.note.kaltura.vo;

import java.io.Serializable;

/**
 * A request to the note (video) service about an appointment.
 */
public class NoteServiceRestRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appointmentNo;
	private boolean checkVideoStatus;
	private String regSysId;

	public String getAppointmentNo() {
		return appointmentNo;
	}

	public void setAppointmentNo(String appointmentNo) {
		this.appointmentNo = appointmentNo;
	}

	public boolean getCheckVideoStatus() {
		return checkVideoStatus;
	}

	public void setCheckVideoStatus(boolean checkVideoStatus) {
		this.checkVideoStatus = checkVideoStatus;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}
}
