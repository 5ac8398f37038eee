package org.synorel.ibt.note.mursion.model.cancel;

import java.io.Serializable;

/**
 * Data of a Mursion registration cancel request.
 */
public class Candidate implements Serializable {

	private static final long serialVersionUID = 1L;
	private String candidateID;
	private Appointment appointment;

	public String getCandidateID() {
		return candidateID;
	}

	public void setCandidateID(String candidateID) {
		this.candidateID = candidateID;
	}

	public Appointment getAppointment() {
		return appointment;
	}

	public void setAppointment(Appointment appointment) {
		this.appointment = appointment;
	}
}
