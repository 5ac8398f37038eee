package org.synorel.ibt.external.clients.iser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Identifies an appointment: its CBSR appointment id and its registration system.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AppointmentIdentifierType {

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
