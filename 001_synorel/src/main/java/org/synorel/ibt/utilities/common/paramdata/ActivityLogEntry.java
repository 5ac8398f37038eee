package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

/**
 * A status change of an active candidate, with the time it happened.
 */
public class ActivityLogEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String status;
	private final String candidateId;
	private final String regSysId;
	private final long timeStamp = System.currentTimeMillis();

	public ActivityLogEntry(String status, String candidateId, String regSysId) {
		this.status = status;
		this.candidateId = candidateId;
		this.regSysId = regSysId;
	}

	public String getStatus() {
		return status;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public String toString() {
		return new java.sql.Timestamp(timeStamp) + " " + candidateId + "/" + regSysId + ": " + status;
	}
}
