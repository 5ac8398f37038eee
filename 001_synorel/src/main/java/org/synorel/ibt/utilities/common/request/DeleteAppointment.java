/*
 * Pairs a candidate id with a registration system id, both fixed by the constructor and exposed
 * only through getters.
 */
package org.synorel.ibt.utilities.common.request;

public class DeleteAppointment extends RequestBase {
	private static final long serialVersionUID = 3332578635153184845L;

	private String candidateId;
	private String regSysId;

	public DeleteAppointment(String candidateId, String regSysId) {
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
