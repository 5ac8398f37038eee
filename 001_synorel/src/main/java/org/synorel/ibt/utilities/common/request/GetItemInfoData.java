package org.synorel.ibt.utilities.common.request;

/**
 * Holds a candidate id and a registration system id fixed at construction, readable only through
 * the two getters.
 */
public class GetItemInfoData extends RequestBase { 
	private static final long serialVersionUID = -3299296818323598525L;

	private String candidateId;
	private String regSysId;
	
	public GetItemInfoData(String candidateId, String regSysId) {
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
