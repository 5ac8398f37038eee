package org.synorel.ibt.external.clients.ats;

/**
 * The kinds of appointment transactions (ATSService).
 */
public enum TransactionEnumType {
	NoShow("NoShow"),
	Bypass("Bypass"),
	None("None");

	private final String value;

	TransactionEnumType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static TransactionEnumType fromValue(String value) {
		for (TransactionEnumType v : values()) {
			if (v.value.equals(value)) {
				return v;
			}
		}
		throw new IllegalArgumentException(value);
	}

	public static TransactionEnumType fromString(String value) {
		return fromValue(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
