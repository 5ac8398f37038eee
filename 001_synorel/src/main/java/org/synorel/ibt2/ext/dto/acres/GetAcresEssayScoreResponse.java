package org.synorel.ibt2.ext.dto.acres;

import java.io.Serializable;

/**
 * Request or response of the ACRES essay scoring service.
 */
public class GetAcresEssayScoreResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String error;
	private boolean responses;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean getResponses() {
		return responses;
	}

	public void setResponses(boolean responses) {
		this.responses = responses;
	}
}
