package org.synorel.ibt.registration;

/**
 * The response to a request to delete a registration.
 */
public class DeleteRegistrationResponse extends RegistrationSubsystemResponse {

	private static final long serialVersionUID = 1L;
	private String appointmentId;

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}
}
