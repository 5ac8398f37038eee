package org.synorel.ibt.external.clients.prometric;

import java.io.Serializable;

/**
 * MessageResponse.
 */
public class MessageResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String responseCode;
	private String responseText;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
}
