package org.synorel.ibt.external.services.ibis;

import java.io.Serializable;

/**
 * CompositeIBTResponse.
 */
public class CompositeIBTResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
