package org.synorel.ibt.utilities.common.request;

/**
 * Holds a candidate id and a registration system id, fixed at construction with no setters to
 * change them.
 */
public class GetInitialCacheList extends RequestBase { 
	private static final long serialVersionUID = -540927792349162986L;

	private String candidateId;
	private String regSysId;

	public GetInitialCacheList(String candidateId, String regSysId) {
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
