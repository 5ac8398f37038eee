package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import org.synorel.ibt2.cloud.services.rds.domain.Apntmt;

/**
 * An appointment to be replicated to the other environment, with the kind of replication.
 */
public class AppointmentReplicationData implements Serializable {
	private static final long serialVersionUID = 230243424549297266L;

	private String appointmentId;
	private String regSysId;
	private Apntmt testAppointmentData;
	private int replicationType;

	public AppointmentReplicationData(String appointmentId, String regSysId, Apntmt testAppointmentData, int replicationType) {
		this.appointmentId = appointmentId;
		this.regSysId = regSysId;
		this.testAppointmentData = testAppointmentData;
		this.replicationType = replicationType;
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	public Apntmt getTestAppointmentData() {
		return testAppointmentData;
	}

	public void setTestAppointmentData(Apntmt testAppointmentData) {
		this.testAppointmentData = testAppointmentData;
	}

	public void setReplicationType(int replicationType) {
		this.replicationType = replicationType;
	}
}
