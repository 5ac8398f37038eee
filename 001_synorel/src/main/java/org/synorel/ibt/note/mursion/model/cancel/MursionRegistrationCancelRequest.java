package org.synorel.ibt.note.mursion.model.cancel;

import java.io.Serializable;

/**
 * A Mursion registration cancel request.
 */
public class MursionRegistrationCancelRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private AppointmentTransaction appointmentTransaction;

	public AppointmentTransaction getAppointmentTransaction() {
		return appointmentTransaction;
	}

	public void setAppointmentTransaction(AppointmentTransaction appointmentTransaction) {
		this.appointmentTransaction = appointmentTransaction;
	}
}
