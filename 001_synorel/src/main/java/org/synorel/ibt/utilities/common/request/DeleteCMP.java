/*
 * Holds a candidate id and a registration system id, set once at construction and never changed,
 * as no setters exist.
 */
package org.synorel.ibt.utilities.common.request;

public class DeleteCMP extends RequestBase {
	private static final long serialVersionUID = 9146268902361068643L;

	private String candidateId;
	private String regSysId;

	public DeleteCMP(String candidateId, String regSysId) {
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
