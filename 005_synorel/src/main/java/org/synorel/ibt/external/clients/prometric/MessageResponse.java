package org.synorel.ibt.external.clients.prometric;

import java.io.Serializable;

/**
 * What the Prometric admin message service answers: a response code and text.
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
