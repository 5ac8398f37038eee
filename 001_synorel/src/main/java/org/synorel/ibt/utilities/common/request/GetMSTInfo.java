package org.synorel.ibt.utilities.common.request;

/**
 * Pairs a candidate id with a registration system id, both fixed at construction and exposed only
 * through getters.
 */
public class GetMSTInfo extends RequestBase {
	private static final long serialVersionUID = 6777452549103949985L;

	private String candidateId;
	private String regSysId;

	public GetMSTInfo(String candidateId, String regSysId) {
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
