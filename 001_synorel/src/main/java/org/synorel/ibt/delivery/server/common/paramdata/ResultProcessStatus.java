package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * A result uploading status code and its description.
 */
public class ResultProcessStatus implements Serializable {
	private static final long serialVersionUID = 345234821448126468L;

	private String code;
	private String description;

	public ResultProcessStatus(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
