package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * Data of the CRDS results web service.
 */
public class CRDSResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String error;
	private String responseCode;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
}
