package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

import org.apache.axis.types.Token;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class AppointmentTransactionCandidate implements Serializable {

	private static final long serialVersionUID = 1L;
	private Token candidateID;
	private CandidateProfileType profile;

	public Token getCandidateID() {
		return candidateID;
	}

	public void setCandidateID(Token candidateID) {
		this.candidateID = candidateID;
	}

	public CandidateProfileType getProfile() {
		return profile;
	}

	public void setProfile(CandidateProfileType profile) {
		this.profile = profile;
	}
}
