package org.synorel.ibt.external.clients.ats;

/**
 * The codes ATS answers with (ATSService).
 */
public enum ResponseResponseCode {
	Success("Success"),
	Failure("Failure");

	private final String value;

	ResponseResponseCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ResponseResponseCode fromValue(String value) {
		for (ResponseResponseCode v : values()) {
			if (v.value.equals(value)) {
				return v;
			}
		}
		throw new IllegalArgumentException(value);
	}

	public static ResponseResponseCode fromString(String value) {
		return fromValue(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
