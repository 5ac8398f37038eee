package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * How CRDS processes a result: Normal or a test record.
 */
public class ProcessMode implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String value;

	public ProcessMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ProcessMode fromString(String value) {
		return new ProcessMode(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
