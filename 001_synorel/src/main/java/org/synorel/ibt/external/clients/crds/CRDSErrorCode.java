package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * The error code of a CRDS error (e.g. ApplicationError, AuthenticationError, DatabaseError).
 */
public class CRDSErrorCode implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String value;

	public CRDSErrorCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static CRDSErrorCode fromString(String value) {
		return new CRDSErrorCode(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
