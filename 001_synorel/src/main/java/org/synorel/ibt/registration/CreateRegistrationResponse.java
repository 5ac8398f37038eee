package org.synorel.ibt.registration;

/**
 * The response to a request to create a registration.
 */
public class CreateRegistrationResponse extends RegistrationSubsystemResponse {

	private static final long serialVersionUID = 1L;
	private String appointmentId;
	private boolean newAccessCodeGenerated;
	private String accessCode;
	private long accessCodeCreationDate;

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

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	/** Creation time of the access code, in milliseconds since 1970. */
	public long getAccessCodeCreationDate() {
		return accessCodeCreationDate;
	}

	public void setAccessCodeCreationDate(long accessCodeCreationDate) {
		this.accessCodeCreationDate = accessCodeCreationDate;
	}
}
