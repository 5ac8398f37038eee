package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class GenericIdentifierType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String identifier;
	private String value;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
