package org.synorel.ibt.note.mursion.model;

import java.io.Serializable;

/**
 * Data of a Mursion registration request.
 */
public class Candidate implements Serializable {

	private static final long serialVersionUID = 1L;
	private String candidateID;
	private CandidateName candidateName;

	public String getCandidateID() {
		return candidateID;
	}

	public void setCandidateID(String candidateID) {
		this.candidateID = candidateID;
	}

	public CandidateName getCandidateName() {
		return candidateName;
	}

	public void setCandidateName(CandidateName candidateName) {
		this.candidateName = candidateName;
	}
}
