package org.synorel.ibt.external.clients.ats;

/**
 * The genders of a candidate profile (ATSService).
 */
public enum GenderType {
	Male("Male"),
	Female("Female");

	private final String value;

	GenderType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static GenderType fromValue(String value) {
		for (GenderType v : values()) {
			if (v.value.equals(value)) {
				return v;
			}
		}
		throw new IllegalArgumentException(value);
	}

	public static GenderType fromString(String value) {
		return fromValue(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
