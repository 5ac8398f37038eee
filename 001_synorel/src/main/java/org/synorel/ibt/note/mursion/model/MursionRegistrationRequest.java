package org.synorel.ibt.note.mursion.model;

import java.io.Serializable;

/**
 * Data of a Mursion registration request.
 */
public class MursionRegistrationRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private AppointmentTransaction appointmentTransaction;

	public AppointmentTransaction getAppointmentTransaction() {
		return appointmentTransaction;
	}

	public void setAppointmentTransaction(AppointmentTransaction appointmentTransaction) {
		this.appointmentTransaction = appointmentTransaction;
	}
}
