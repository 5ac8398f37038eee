package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;

/**
 * What ISER answers to an STN event outcome; code 0000 is success.
 */
public class STNEventOutcomeResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private STNEventOutcomeResponseCode code;

	public STNEventOutcomeResponseCode getCode() {
		return code;
	}

	public void setCode(STNEventOutcomeResponseCode code) {
		this.code = code;
	}
}
