/*
 * Mutable holder for one test center's descriptive and postal details, with every value kept as a
 * String behind a matching getter and setter. Nothing validates the values or gives them defaults.
 * Fields start null and stay null until their setter is called, so a caller reading an unset field
 * gets null.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnSiteInfoData {

	private String centerId;
	
	private String centerName;
	
	private String centerDesc;
	
	/**
	 * Kept as text like every other field, so a caller that needs a number must parse it and
	 * handle null or non-numeric text itself.
	 */
	private String centerSeatCount;
	
	private String city;
	
	private String country;
	
	private String state;
	
	private String institutionCode;
	
	/**
	 * The three street lines are independent fields; nothing joins them or requires the later
	 * lines to be filled when the first one is.
	 */
	private String streetAdd1;
	
	private String streetAdd2;
	
	private String streetAdd3;
	
	private String zipCode;

	public String getCenterId() {
		return centerId;
	}

	public String getCenterName() {
		return centerName;
	}

	public String getCenterDesc() {
		return centerDesc;
	}

	public String getCenterSeatCount() {
		return centerSeatCount;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getInstitutionCode() {
		return institutionCode;
	}

	public String getStreetAdd1() {
		return streetAdd1;
	}

	public String getStreetAdd2() {
		return streetAdd2;
	}

	public String getStreetAdd3() {
		return streetAdd3;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}

	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public void setCenterDesc(String centerDesc) {
		this.centerDesc = centerDesc;
	}

	public void setCenterSeatCount(String centerSeatCount) {
		this.centerSeatCount = centerSeatCount;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setInstitutionCode(String institutionCode) {
		this.institutionCode = institutionCode;
	}

	public void setStreetAdd1(String streetAdd1) {
		this.streetAdd1 = streetAdd1;
	}

	public void setStreetAdd2(String streetAdd2) {
		this.streetAdd2 = streetAdd2;
	}

	public void setStreetAdd3(String streetAdd3) {
		this.streetAdd3 = streetAdd3;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}	
}
