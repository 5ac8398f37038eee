package org.synorel.ibt.utilities.common.request;

/**
 * Pairs a candidate id with a registration system id, set once in the constructor and exposed only
 * through getters.
 */
public class GetIBTParameters extends RequestBase { 
	private static final long serialVersionUID = -2050635985128365315L;

	private String candidateId;
	private String regSysId;
	
	public GetIBTParameters(String candidateId, String regSysId) {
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
