package org.synorel.ibt.delivery.common.remoteproctor;

import java.io.Serializable;

/**
 * The answer to a kill switch request: an HTTP status code and a message.
 */
public class KillSwitchResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer statusCode;
	private String message;

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
