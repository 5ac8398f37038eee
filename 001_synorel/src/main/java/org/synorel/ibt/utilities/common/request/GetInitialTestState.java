package org.synorel.ibt.utilities.common.request;

/**
 * Holds a candidate id and a registration system id, both fixed by the constructor and only read
 * afterward.
 */
public class GetInitialTestState extends RequestBase { 
	private static final long serialVersionUID = -1108616452860933181L;

	private String candidateId;
	private String regSysId;

	public GetInitialTestState(String candidateId, String regSysId) {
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
