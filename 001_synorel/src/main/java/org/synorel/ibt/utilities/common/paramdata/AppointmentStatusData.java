package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

/**
 * An appointment status code and its description.
 */
public class AppointmentStatusData implements Serializable {

	private static final long serialVersionUID = 1L;
	private int statusCode;
	private String statusDesc;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}
