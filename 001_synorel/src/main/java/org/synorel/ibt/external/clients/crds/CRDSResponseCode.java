package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * The response code of CRDS: Success, TestRecord, Duplicate, ClientError or ServerError.
 */
public class CRDSResponseCode implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String value;

	public CRDSResponseCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static CRDSResponseCode fromString(String value) {
		return new CRDSResponseCode(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
