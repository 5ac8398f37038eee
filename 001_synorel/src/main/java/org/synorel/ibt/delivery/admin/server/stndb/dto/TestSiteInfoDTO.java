/*
 * Mutable holder for a test site's postal address, contact details, center description and a
 * validity flag, with a getter and setter for each field. Strings start null and the flag starts
 * false until set. Nothing cross-checks the fields, so a site marked valid may still carry null
 * address or contact values.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class TestSiteInfoDTO
{
	private String testSite;
	private String postalLineAddress1;
	private String postalLineAddress2;
	private String postalLineAddress3;
	private String cityName;
	/**
	 * Stored exactly as given; nothing ties it to a known state.
	 */
	private String stateCode;
	private String postalZip;
	/**
	 * Separate from centerEmail1 and centerEmail2; setting one of the three leaves the other two
	 * unchanged.
	 */
	private String email;
	/**
	 * Free-form text with no enforced format.
	 */
	private String details;
	/**
	 * Defaults to false. Both setValidTestSite and setIsValidTestSite write this same field, and
	 * getIsValidTestSite is its only reader.
	 */
	private boolean isValidTestSite;
	private String centerName;
	private String centerDescription;
	private String centerCountry;
	private String centerType;
	private String centerTel1;
	private String centerTel2;
	private String centerEmail1;
	private String centerEmail2;
	
	public String getCenterTel1() {
		return centerTel1;
	}
	public void setCenterTel1(String centerTel1) {
		this.centerTel1 = centerTel1;
	}
	public String getCenterTel2() {
		return centerTel2;
	}
	public void setCenterTel2(String centerTel2) {
		this.centerTel2 = centerTel2;
	}
	public String getCenterEmail1() {
		return centerEmail1;
	}
	public void setCenterEmail1(String centerEmail1) {
		this.centerEmail1 = centerEmail1;
	}
	public String getCenterEmail2() {
		return centerEmail2;
	}
	public void setCenterEmail2(String centerEmail2) {
		this.centerEmail2 = centerEmail2;
	}
	public String getCenterType() {
		return centerType;
	}
	public void setCenterType(String centerType) {
		this.centerType = centerType;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCenterName() {
		return centerName;
	}
	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}
	public String getCenterDescription() {
		return centerDescription;
	}
	public void setCenterDescription(String centerDescription) {
		this.centerDescription = centerDescription;
	}
	public String getCenterCountry() {
		return centerCountry;
	}
	public void setCenterCountry(String centerCountry) {
		this.centerCountry = centerCountry;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	/**
	 * Has the same effect as setIsValidTestSite below; each call overwrites what the other stored,
	 * so the last call wins.
	 */
	public void setValidTestSite(boolean isValidTestSite) {
		this.isValidTestSite = isValidTestSite;
	}
	public String getPostalLineAddress1() {
		return postalLineAddress1;
	}
	public void setPostalLineAddress1(String postalLineAddress1) {
		this.postalLineAddress1 = postalLineAddress1;
	}
	public String getPostalLineAddress2() {
		return postalLineAddress2;
	}
	public void setPostalLineAddress2(String postalLineAddress2) {
		this.postalLineAddress2 = postalLineAddress2;
	}
	public String getPostalLineAddress3() {
		return postalLineAddress3;
	}
	public void setPostalLineAddress3(String postalLineAddress3) {
		this.postalLineAddress3 = postalLineAddress3;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getStateCode() {
		return stateCode;
	}
	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}
	public String getPostalZip() {
		return postalZip;
	}
	public void setPostalZip(String postalZip) {
		this.postalZip = postalZip;
	}
	public String getTestSite() {
		return testSite;
	}
	public void setTestSite(String testSite) {
		this.testSite = testSite;
	}
	/**
	 * Returns the flag last written by either setter, or false if neither has been called.
	 */
	public boolean getIsValidTestSite() {
		return isValidTestSite;
	}
	public void setIsValidTestSite(boolean isValidTestSite) {
		this.isValidTestSite = isValidTestSite;
	}
}
