package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;

/**
 * Data of the ISER STN event outcome service.
 */
public class AppointmentIdentifierType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cbsrAppointmentID;
	private String regSysId;

	public String getCbsrAppointmentID() {
		return cbsrAppointmentID;
	}

	public void setCbsrAppointmentID(String cbsrAppointmentID) {
		this.cbsrAppointmentID = cbsrAppointmentID;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}
}
