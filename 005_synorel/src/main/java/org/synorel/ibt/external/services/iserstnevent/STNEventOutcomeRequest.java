package org.synorel.ibt.external.services.iserstnevent;

import java.util.Calendar;

import java.io.Serializable;

/**
 * STNEventOutcomeRequest.
 */
public class STNEventOutcomeRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private AppointmentIdentifierType appointmentId;
	private CommonRequestMessageType commonHeader;
	private Calendar timestamp;

	public AppointmentIdentifierType getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(AppointmentIdentifierType appointmentId) {
		this.appointmentId = appointmentId;
	}

	public CommonRequestMessageType getCommonHeader() {
		return commonHeader;
	}

	public void setCommonHeader(CommonRequestMessageType commonHeader) {
		this.commonHeader = commonHeader;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}
}
