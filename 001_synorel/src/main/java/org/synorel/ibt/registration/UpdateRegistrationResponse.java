package org.synorel.ibt.registration;

/**
 * The response to a request to update a registration.
 */
public class UpdateRegistrationResponse extends RegistrationSubsystemResponse {

	private static final long serialVersionUID = 1L;
	private String appointmentId;

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}
}
