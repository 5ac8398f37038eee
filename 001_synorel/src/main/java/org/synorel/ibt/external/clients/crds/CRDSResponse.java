package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * What CRDS answers to a posted result.
 */
public class CRDSResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private CRDSResponseCode responseCode;
	private CRDSError error;

	public CRDSResponseCode getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(CRDSResponseCode responseCode) {
		this.responseCode = responseCode;
	}

	public CRDSError getError() {
		return error;
	}

	public void setError(CRDSError error) {
		this.error = error;
	}
}
