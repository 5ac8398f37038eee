package org.synorel.ibt2.unifyevents;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The scores of a candidate appointment, the data of a UnifyScoreEvent.
 */
public class UnifyScoreData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appointmentId;
	private String registrationSystemId;
	private String scoreCompId;
	private Map<String,String> scoreMap;
	private String vendorId;

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getRegistrationSystemId() {
		return registrationSystemId;
	}

	public void setRegistrationSystemId(String registrationSystemId) {
		this.registrationSystemId = registrationSystemId;
	}

	public String getScoreCompId() {
		return scoreCompId;
	}

	public void setScoreCompId(String scoreCompId) {
		this.scoreCompId = scoreCompId;
	}

	public Map<String,String> getScoreMap() {
		if (scoreMap == null) {
			scoreMap = new HashMap<>();
		}
		return scoreMap;
	}

	public void setScoreMap(Map<String,String> scoreMap) {
		this.scoreMap = scoreMap;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}
}
