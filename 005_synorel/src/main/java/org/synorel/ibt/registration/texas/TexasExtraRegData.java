package org.synorel.ibt.registration.texas;

import java.util.Calendar;

import org.synorel.ibt.registration.ExtraRegData;

/**
 * Data of a registration system request or response.
 */
public class TexasExtraRegData extends ExtraRegData {

	private static final long serialVersionUID = 1L;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String city;
	private String countryCode;
	private String customerNumber;
	private Calendar dateOfBirth;
	private String state;
	private String texasTestCode;
	private String zipCode;
	private String oldTestCenterCode;
	private String teaId;
	private String testName;

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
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

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Calendar getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Calendar dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTexasTestCode() {
		return texasTestCode;
	}

	public void setTexasTestCode(String texasTestCode) {
		this.texasTestCode = texasTestCode;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getOldTestCenterCode() {
		return oldTestCenterCode;
	}

	public void setOldTestCenterCode(String oldTestCenterCode) {
		this.oldTestCenterCode = oldTestCenterCode;
	}

	public String getTeaId() {
		return teaId;
	}

	public void setTeaId(String teaId) {
		this.teaId = teaId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}
}
