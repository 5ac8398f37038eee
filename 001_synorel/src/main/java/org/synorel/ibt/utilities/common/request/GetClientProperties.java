package org.synorel.ibt.utilities.common.request;

/**
 * Pairs a candidate id with a registration system id, both fixed at construction and readable only
 * through getters.
 */
public class GetClientProperties extends RequestBase {
	private static final long serialVersionUID = -7345373838077772832L;
	
	private String candidateId;
	private String regSysId;
	
	public GetClientProperties(String candidateId, String regSysId) {
		this.candidateId = candidateId;
		this.regSysId = regSysId;
	}

	public String getCandidateId() {
		return candidateId;
	}
	
	public String getRegistrationSystemId() {
		return regSysId;
	}
}
