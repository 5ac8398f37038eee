package org.synorel.ibt2.common.rs.dto;

import java.io.Serializable;

/**
 * A request to validate a Unify authentication token for a launch.
 */
public class ValidateUnifyAuthTokenRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String authToken;
	private String launchId;

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getLaunchId() {
		return launchId;
	}

	public void setLaunchId(String launchId) {
		this.launchId = launchId;
	}
}
