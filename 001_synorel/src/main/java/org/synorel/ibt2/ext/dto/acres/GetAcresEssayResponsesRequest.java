package org.synorel.ibt2.ext.dto.acres;

import java.io.Serializable;

/**
 * Request or response of the ACRES essay scoring service.
 */
public class GetAcresEssayResponsesRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String encoding;
	private String response_id;
	private String response_text;

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getResponse_id() {
		return response_id;
	}

	public void setResponse_id(String response_id) {
		this.response_id = response_id;
	}

	public String getResponse_text() {
		return response_text;
	}

	public void setResponse_text(String response_text) {
		this.response_text = response_text;
	}
}
