package org.synorel.ibt.external.clients.iser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The ISER request for the launch data of an appointment.
 */
@XmlRootElement(name = "LaunchRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class LaunchRequest {

	private CommonRequestMessageType commonHeader;
	private AppointmentIdentifierType appointmentIdentifier;

	public CommonRequestMessageType getCommonHeader() {
		return commonHeader;
	}

	public void setCommonHeader(CommonRequestMessageType commonHeader) {
		this.commonHeader = commonHeader;
	}

	public AppointmentIdentifierType getAppointmentIdentifier() {
		return appointmentIdentifier;
	}

	public void setAppointmentIdentifier(AppointmentIdentifierType appointmentIdentifier) {
		this.appointmentIdentifier = appointmentIdentifier;
	}
}
