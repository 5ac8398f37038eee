package org.synorel.ibt.note.mursion.model;

import java.io.Serializable;

/**
 * Data of a Mursion registration request.
 */
public class Site implements Serializable {

	private static final long serialVersionUID = 1L;
	private Address address;
	private String centerId;
	private String name;
	private String timeZoneOffset;

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getCenterId() {
		return centerId;
	}

	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(String timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}
}
