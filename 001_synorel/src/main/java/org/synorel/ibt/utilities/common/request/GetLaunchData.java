package org.synorel.ibt.utilities.common.request;

/**
 * Pairs a candidate id with a registration system id and gives a readable toString for both.
 */
public class GetLaunchData extends RequestBase { 
	private static final long serialVersionUID = 2397946989945507931L;

	private String candidateId;
	private String regSysId;

	public GetLaunchData(String candidateId, String regSysId) {
		this.candidateId = candidateId;
		this.regSysId = regSysId;
	}
	
	public String getCandidateId() {
		return candidateId;
	}
	
	public String getRegistrationSystemId() {
		return regSysId;
	}
	
	/**
	 * Concatenates the fields, so ("C1", "R1") yields "requestType=GetLaunchData, candidateId=C1,
	 * regSysId=R1"; a null field prints as "null".
	 */
	@Override
	public String toString() {
		return "requestType=GetLaunchData, candidateId=" + candidateId + ", regSysId=" + regSysId;
	}
}
