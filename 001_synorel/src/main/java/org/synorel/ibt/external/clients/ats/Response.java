package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * What ATS answers to an appointment transaction.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 1L;
	private ResponseResponseCode responseCode;
	private String message;

	public ResponseResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(ResponseResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
