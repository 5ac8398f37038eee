package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An STN event outcome (e.g. no-show) of an appointment, sent to ISER.
 */
public class STNEventOutcomeRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private CommonRequestMessageType commonHeader;
	private AppointmentIdentifierType appointmentId;
	private STNEventOutcomeRequestCode code;
	private Calendar timestamp;

	public CommonRequestMessageType getCommonHeader() {
		return commonHeader;
	}

	public void setCommonHeader(CommonRequestMessageType commonHeader) {
		this.commonHeader = commonHeader;
	}

	public AppointmentIdentifierType getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(AppointmentIdentifierType appointmentId) {
		this.appointmentId = appointmentId;
	}

	public STNEventOutcomeRequestCode getCode() {
		return code;
	}

	public void setCode(STNEventOutcomeRequestCode code) {
		this.code = code;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Calendar timestamp) {
		this.timestamp = timestamp;
	}
}
