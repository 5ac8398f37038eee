package org.synorel.ibt.registration;

/**
 * The response to a request to create a registration.
 */
public class CreateRegistrationResponse extends RegistrationSubsystemResponse {

	private static final long serialVersionUID = 1L;
	private String appointmentId;
	private boolean newAccessCodeGenerated;

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public boolean getNewAccessCodeGenerated() {
		return newAccessCodeGenerated;
	}

	public void setNewAccessCodeGenerated(boolean newAccessCodeGenerated) {
		this.newAccessCodeGenerated = newAccessCodeGenerated;
	}
}
