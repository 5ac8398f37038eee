package org.synorel.ibt.registration.parapro;

import org.synorel.ibt.registration.ExtraRegData;

/**
 * The ParaPro registration extras: the candidate and appointment data the ParaPro registration
 * system sends.
 */
public class ParaProExtraRegData extends ExtraRegData {

	private static final long serialVersionUID = 1L;
	private String customerProfileNumber;
	private String extraParameters;
	private String appointmentNumber;
	private String appointmentPaymentNumber;
	private String city;
	private String currentlyEmployedAsParaprofessional;
	private String dateOfBirth;
	private String emailAddress;
	private String ethnicOrigin;
	private String examineeCountryCode;
	private String firstName;
	private String functionNumber;
	private String gender;
	private String highestLevelEducation;
	private String homeTelephoneNumber;
	private String languageLearnedAsChild;
	private String languageProficiency;
	private String lastName;
	private String middleName;
	private String primaryLanguage;
	private String schoolSettingInWhichYouWork;
	private String socialSecurityNumber;
	private String stateExtractCode;
	private String stateProvinceCode;
	private String streetAddress;
	private String testCenterSiteCode;
	private String testLocation;
	private String workSpecialEducationProgram;
	private String workTitleDistrictSchool;
	private String yearsInstructionalParaprofessionalExp;
	private String zipCode;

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

	public String getCurrentlyEmployedAsParaprofessional() {
		return currentlyEmployedAsParaprofessional;
	}

	public void setCurrentlyEmployedAsParaprofessional(String currentlyEmployedAsParaprofessional) {
		this.currentlyEmployedAsParaprofessional = currentlyEmployedAsParaprofessional;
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

	public String getHighestLevelEducation() {
		return highestLevelEducation;
	}

	public void setHighestLevelEducation(String highestLevelEducation) {
		this.highestLevelEducation = highestLevelEducation;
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

	public String getLanguageProficiency() {
		return languageProficiency;
	}

	public void setLanguageProficiency(String languageProficiency) {
		this.languageProficiency = languageProficiency;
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

	public String getSchoolSettingInWhichYouWork() {
		return schoolSettingInWhichYouWork;
	}

	public void setSchoolSettingInWhichYouWork(String schoolSettingInWhichYouWork) {
		this.schoolSettingInWhichYouWork = schoolSettingInWhichYouWork;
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

	public String getWorkSpecialEducationProgram() {
		return workSpecialEducationProgram;
	}

	public void setWorkSpecialEducationProgram(String workSpecialEducationProgram) {
		this.workSpecialEducationProgram = workSpecialEducationProgram;
	}

	public String getWorkTitleDistrictSchool() {
		return workTitleDistrictSchool;
	}

	public void setWorkTitleDistrictSchool(String workTitleDistrictSchool) {
		this.workTitleDistrictSchool = workTitleDistrictSchool;
	}

	public String getYearsInstructionalParaprofessionalExp() {
		return yearsInstructionalParaprofessionalExp;
	}

	public void setYearsInstructionalParaprofessionalExp(String yearsInstructionalParaprofessionalExp) {
		this.yearsInstructionalParaprofessionalExp = yearsInstructionalParaprofessionalExp;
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
