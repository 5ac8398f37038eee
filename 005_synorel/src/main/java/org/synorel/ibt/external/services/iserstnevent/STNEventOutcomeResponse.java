package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;

/**
 * STNEventOutcomeResponse.
 */
public class STNEventOutcomeResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
