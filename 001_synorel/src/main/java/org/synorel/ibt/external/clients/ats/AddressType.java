package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class AddressType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String[] addressLine;
	private String city;
	private String stateProvince;
	private String county;
	private String postalCode;
	private String countryCode;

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

	public String getStateProvince() {
		return stateProvince;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
