package org.synorel.ibt.registration;

import java.io.Serializable;

/**
 * What a registration subsystem request returns: a status, its description and, on failure, the
 * error message. The requests that return data extend it.
 */
public class RegistrationSubsystemResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The statuses a request can end with. */
	public enum Status {
		SUCCESS(0, "Success"), FAILURE(1, "Failure"), NOT_FOUND(2, "Not found");

		private final int status;
		private final String statusDescription;

		Status(int status, String statusDescription) {
			this.status = status;
			this.statusDescription = statusDescription;
		}

		public int getStatus() {
			return status;
		}

		public String getStatusDescription() {
			return statusDescription;
		}
	}

	public static final Status SUCCESS = Status.SUCCESS;
	public static final Status FAILURE = Status.FAILURE;
	public static final Status NOT_FOUND = Status.NOT_FOUND;

	private int status;
	private String statusDescription;
	private String errorMessage;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
