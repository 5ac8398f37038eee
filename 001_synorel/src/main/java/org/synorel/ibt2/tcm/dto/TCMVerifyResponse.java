package org.synorel.ibt2.tcm.dto;

import java.io.Serializable;

/**
 * The answer of a TCM (biometric) verification: the response data or the error.
 */
public class TCMVerifyResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String error;
	private String responseData;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
