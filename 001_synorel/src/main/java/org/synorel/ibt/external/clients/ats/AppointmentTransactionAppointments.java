package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class AppointmentTransactionAppointments implements Serializable {

	private static final long serialVersionUID = 1L;
	private AppointmentType[] appointment;
	private String masterAppointment;
	private boolean multiDay;

	public AppointmentType[] getAppointment() {
		return appointment;
	}

	public void setAppointment(AppointmentType[] appointment) {
		this.appointment = appointment;
	}

	public String getMasterAppointment() {
		return masterAppointment;
	}

	public void setMasterAppointment(String masterAppointment) {
		this.masterAppointment = masterAppointment;
	}

	public boolean isMultiDay() {
		return multiDay;
	}

	public void setMultiDay(boolean multiDay) {
		this.multiDay = multiDay;
	}

	public AppointmentType getAppointment(int i) {
		return appointment[i];
	}

}
