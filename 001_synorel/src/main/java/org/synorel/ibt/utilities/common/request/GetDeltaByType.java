package org.synorel.ibt.utilities.common.request;

/**
 * Holds a candidate id, a registration system id and an int type, all fixed at construction; the
 * type is stored without any range check.
 */
public class GetDeltaByType extends RequestBase { 
	private static final long serialVersionUID = 2233006479140226793L;

	private String candidateId;
	private String regSysId;
	private int type;
	
	public GetDeltaByType(String candidateId, String regSysId, int type) {
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.type = type;
	}
	
	public String getCandidateId() {
		return candidateId;
	}
	
	public String getRegistrationSystemId() {
		return regSysId;
	}
	
	public int getType() {
		return type;
	}
}
