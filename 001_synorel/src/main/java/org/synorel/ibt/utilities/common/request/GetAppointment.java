/*
 * Holds a candidate id, a registration system id and a boolean flag chosen at construction;
 * isGetPhoto returns that flag unchanged, and no setter can alter it.
 */
package org.synorel.ibt.utilities.common.request;

public class GetAppointment extends RequestBase {
	private static final long serialVersionUID = 2470462712246359752L;

	private String candidateId;
	private String regSysId;
	private boolean isGetPhoto;

	public GetAppointment(String candidateId, String regSysId,
			boolean isGetPhoto) {
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.isGetPhoto = isGetPhoto;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegistrationSystemId() {
		return regSysId;
	}

	public boolean isGetPhoto() {
		return isGetPhoto;
	}
}
