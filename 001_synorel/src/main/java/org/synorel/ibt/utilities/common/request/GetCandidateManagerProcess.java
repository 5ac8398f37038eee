/*
 * Holds a candidate id, a registration system id and an int container type, all fixed at
 * construction and never range-checked.
 */
package org.synorel.ibt.utilities.common.request;

public class GetCandidateManagerProcess extends RequestBase { 
	private static final long serialVersionUID = -6548117078822441216L;

	private String candidateId;
	private String regSysId;
	private int containerType;
	
	public GetCandidateManagerProcess(String candidateId, String regSysId, int containerType) {
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.containerType = containerType;
	}
	
	public String getCandidateId() {
		return candidateId;
	}
	
	/**
	 * Named getRegSysId here, whereas the other candidate requests in this package expose the same
	 * field as getRegistrationSystemId.
	 */
	public String getRegSysId() {
		return regSysId;
	}
	
	public int getContainerType() {
		return containerType;
	}
}
