package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * A yes/no flag of a CRDS result: Yes, No or NotReached.
 */
public class FlagType implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String value;

	public FlagType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static FlagType fromString(String value) {
		return new FlagType(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
