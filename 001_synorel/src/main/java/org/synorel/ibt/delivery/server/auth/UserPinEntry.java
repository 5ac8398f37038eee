package org.synorel.ibt.delivery.server.auth;

import java.io.Serializable;

/**
 * The authorization pin given to a site user, and when.
 */
public class UserPinEntry implements Serializable {
	private static final long serialVersionUID = 955740604273653196L;

	private String userId;
	private String sitecode;
	private String authPin;
	private long timeinMillis;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSitecode() {
		return sitecode;
	}

	public void setSitecode(String sitecode) {
		this.sitecode = sitecode;
	}

	public String getAuthPin() {
		return authPin;
	}

	public void setAuthPin(String authPin) {
		this.authPin = authPin;
	}

	public long getTimeinMillis() {
		return timeinMillis;
	}

	public void setTimeinMillis(long timeinMillis) {
		this.timeinMillis = timeinMillis;
	}
}
