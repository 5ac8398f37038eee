package org.synorel.ibt2.gpo.dto;

import java.io.Serializable;

/**
 * The test client URL of an application version and whether the client must be redirected to it.
 */
public class TCUrl implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String url;
	private final boolean redirectRequired;

	public TCUrl(String url, boolean redirectRequired) {
		this.url = url;
		this.redirectRequired = redirectRequired;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRedirectRequired() {
		return redirectRequired;
	}
}
