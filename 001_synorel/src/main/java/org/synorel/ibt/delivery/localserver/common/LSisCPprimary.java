package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * First object of a cache proxy heartbeat: whether the proxy is the primary one of its site ("Y",
 * "N", or "" when unknown) and the time of its last successful heartbeat.
 */
public class LSisCPprimary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cpPrimary;

	private long timestamp;

	public LSisCPprimary(String cpPrimary, long timestamp) {
		this.cpPrimary = cpPrimary;
		this.timestamp = timestamp;
	}

	public String isCPprimary() {
		return cpPrimary;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String toString() {
		return "LSisCPprimary: cpPrimary = " + cpPrimary + ", timestamp = " + timestamp;
	}
}
