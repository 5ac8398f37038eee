package org.synorel.ibt.delivery.common.remoteproctor;

import java.io.Serializable;

/**
 * The reservation part of a remote proctoring webhook call; its external id is
 * "appointmentId-regSysId". Mapped from JSON by its fields.
 */
public class Reservation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String external_id;

	public String getExternal_id() {
		return external_id;
	}
}
