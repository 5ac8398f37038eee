package org.synorel.ibt.external.services.ibis;

import java.io.Serializable;

/**
 * What the composite admin data service answers: a response code (see CompositeResponseCode), the
 * error code and a description.
 */
public class CompositeIBTResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String responseCode;
	private String errorCode;
	private String description;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public CompositeIBTResponse() {
	}

	public CompositeIBTResponse(String responseCode, String errorCode, String description) {
		this.responseCode = responseCode;
		this.errorCode = errorCode;
		this.description = description;
	}

}
