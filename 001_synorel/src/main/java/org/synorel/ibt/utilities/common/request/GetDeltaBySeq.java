/*
 * Carries a candidate id and a registration system id together with an int sequence and an int
 * type; the numbers are stored as given with no range check, so zero or negative values are kept.
 */
package org.synorel.ibt.utilities.common.request;

public class GetDeltaBySeq extends RequestBase { 
	private static final long serialVersionUID = -32473200864304002L;

	private String candidateId;
	private String regSysId;
	private int seq;
	private int type;
	
	public GetDeltaBySeq(String candidateId, String regSysId, int seq, int type) {
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.seq = seq;
		this.type = type;
	}
	
	public String getCandidateId() {
		return candidateId;
	}
	
	public String getRegistrationSystemId() {
		return regSysId;
	}
	
	public int getSequence() {
		return seq;
	}
	
	public int getType() {
		return type;
	}
}
