package org.synorel.ibt2.cloud.services.enums;

/**
 * The states of a site message: ready to be pulled, then completed.
 */
public enum MessageStatusEnum {
	READY("READY"), COMPLETED("COMPLETED");

	private final String status;

	MessageStatusEnum(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
