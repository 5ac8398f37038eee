package org.synorel.ibt.utilities.common.request;

/**
 * Pairs a candidate id with a registration system id; there are no setters, so both keep their
 * constructor values.
 */
public class GetInstanceHistory extends RequestBase {
	private static final long serialVersionUID = 7352295708189847681L;

	private String candidateId;
	private String regSysId;

	public GetInstanceHistory(String candidateId, String regSysId) {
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
