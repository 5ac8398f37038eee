package org.synorel.ibt.external.clients.cpr;

import java.io.Serializable;

/**
 * Data of the CPR web service.
 */
public class Document implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cprs;

	public String getCprs() {
		return cprs;
	}

	public void setCprs(String cprs) {
		this.cprs = cprs;
	}
}
