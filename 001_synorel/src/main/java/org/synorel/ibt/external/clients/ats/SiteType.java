package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class SiteType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ID;
	private String name;
	private String region;
	private String timeZoneOffset;
	private AddressType address;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(String timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	public AddressType getAddress() {
		return address;
	}

	public void setAddress(AddressType address) {
		this.address = address;
	}
}
