package org.synorel.ibt.note.mursion.model.cancel;

import java.io.Serializable;

/**
 * Data of a Mursion registration cancel request.
 */
public class Appointment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appointmentID;

	public String getAppointmentID() {
		return appointmentID;
	}

	public void setAppointmentID(String appointmentID) {
		this.appointmentID = appointmentID;
	}
}
