package org.synorel.ibt.registration.parapro;

import org.synorel.ibt.registration.ExtraRegData;

/**
 * The ParaPro (Georgia) registration extras: the candidate and appointment data the ParaPro registration
 * system sends.
 */
public class ParaProGAExtraRegData extends ExtraRegData {

	private static final long serialVersionUID = 1L;
	private String customerProfileNumber;
	private String extraParameters;
	private String aggregatedEthnicityRace;
	private String appointmentNumber;
	private String appointmentPaymentNumber;
	private String city;
	private String dateOfBirth;
	private String emailAddress;
	private String ethnicOrigin;
	private String examineeCountryCode;
	private String firstName;
	private String functionNumber;
	private String gender;
	private String homeTelephoneNumber;
	private String languageLearnedAsChild;
	private String lastName;
	private String middleName;
	private String primaryLanguage;
	private String race;
	private String socialSecurityNumber;
	private String stateExtractCode;
	private String stateProvinceCode;
	private String streetAddress;
	private String testCenterSiteCode;
	private String testLocation;
	private String zipCode;

	public String getAggregatedEthnicityRace() {
		return aggregatedEthnicityRace;
	}

	public void setAggregatedEthnicityRace(String aggregatedEthnicityRace) {
		this.aggregatedEthnicityRace = aggregatedEthnicityRace;
	}

	public String getAppointmentNumber() {
		return appointmentNumber;
	}

	public void setAppointmentNumber(String appointmentNumber) {
		this.appointmentNumber = appointmentNumber;
	}

	public String getAppointmentPaymentNumber() {
		return appointmentPaymentNumber;
	}

	public void setAppointmentPaymentNumber(String appointmentPaymentNumber) {
		this.appointmentPaymentNumber = appointmentPaymentNumber;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEthnicOrigin() {
		return ethnicOrigin;
	}

	public void setEthnicOrigin(String ethnicOrigin) {
		this.ethnicOrigin = ethnicOrigin;
	}

	public String getExamineeCountryCode() {
		return examineeCountryCode;
	}

	public void setExamineeCountryCode(String examineeCountryCode) {
		this.examineeCountryCode = examineeCountryCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFunctionNumber() {
		return functionNumber;
	}

	public void setFunctionNumber(String functionNumber) {
		this.functionNumber = functionNumber;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHomeTelephoneNumber() {
		return homeTelephoneNumber;
	}

	public void setHomeTelephoneNumber(String homeTelephoneNumber) {
		this.homeTelephoneNumber = homeTelephoneNumber;
	}

	public String getLanguageLearnedAsChild() {
		return languageLearnedAsChild;
	}

	public void setLanguageLearnedAsChild(String languageLearnedAsChild) {
		this.languageLearnedAsChild = languageLearnedAsChild;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getPrimaryLanguage() {
		return primaryLanguage;
	}

	public void setPrimaryLanguage(String primaryLanguage) {
		this.primaryLanguage = primaryLanguage;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getSocialSecurityNumber() {
		return socialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber) {
		this.socialSecurityNumber = socialSecurityNumber;
	}

	public String getStateExtractCode() {
		return stateExtractCode;
	}

	public void setStateExtractCode(String stateExtractCode) {
		this.stateExtractCode = stateExtractCode;
	}

	public String getStateProvinceCode() {
		return stateProvinceCode;
	}

	public void setStateProvinceCode(String stateProvinceCode) {
		this.stateProvinceCode = stateProvinceCode;
	}

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getTestCenterSiteCode() {
		return testCenterSiteCode;
	}

	public void setTestCenterSiteCode(String testCenterSiteCode) {
		this.testCenterSiteCode = testCenterSiteCode;
	}

	public String getTestLocation() {
		return testLocation;
	}

	public void setTestLocation(String testLocation) {
		this.testLocation = testLocation;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCustomerProfileNumber() {
		return customerProfileNumber;
	}

	public void setCustomerProfileNumber(String customerProfileNumber) {
		this.customerProfileNumber = customerProfileNumber;
	}

	public String getExtraParameters() {
		return extraParameters;
	}

	public void setExtraParameters(String extraParameters) {
		this.extraParameters = extraParameters;
	}
}
