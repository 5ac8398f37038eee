package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;

/**
 * The event code of an STN event outcome request.
 */
public class STNEventOutcomeRequestCode implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String value;

	protected STNEventOutcomeRequestCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static STNEventOutcomeRequestCode fromValue(String value) {
		return new STNEventOutcomeRequestCode(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
