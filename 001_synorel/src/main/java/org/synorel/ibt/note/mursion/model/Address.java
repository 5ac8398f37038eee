package org.synorel.ibt.note.mursion.model;

import java.io.Serializable;

/**
 * Data of a Mursion registration request.
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;
	private String[] addressLine;
	private String city;
	private String countryCode;
	private String postalCode;
	private String stateProvince;

	public String[] getAddressLine() {
		return addressLine;
	}

	public void setAddressLine(String[] addressLine) {
		this.addressLine = addressLine;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}
}
