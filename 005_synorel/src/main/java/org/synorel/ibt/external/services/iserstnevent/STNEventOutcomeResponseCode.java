package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;

/**
 * The result code of an STN event outcome response (0000 is success).
 */
public class STNEventOutcomeResponseCode implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String value;

	protected STNEventOutcomeResponseCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static STNEventOutcomeResponseCode fromValue(String value) {
		return new STNEventOutcomeResponseCode(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
