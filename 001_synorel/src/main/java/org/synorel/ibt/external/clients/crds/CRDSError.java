package org.synorel.ibt.external.clients.crds;

import java.io.Serializable;

/**
 * The error CRDS reports with a ClientError or ServerError response.
 */
public class CRDSError implements Serializable {

	private static final long serialVersionUID = 1L;
	private CRDSErrorCode errorCode;
	private String errorMessage;
	private String detailErrorMessage;

	public CRDSErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(CRDSErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getDetailErrorMessage() {
		return detailErrorMessage;
	}

	public void setDetailErrorMessage(String detailErrorMessage) {
		this.detailErrorMessage = detailErrorMessage;
	}
}
