package org.synorel.ibt2.rest.perftest.dto;

/**
 * Registration id and launch data used for performance testing.
 * 
 */
public class RegIdForPerformanceTestDTO {

	/**
	 * Plain holder of the launch data for one registration. Every field is a string, including the
	 * expiration date, and no setter checks or converts its value, so any field may be null.
	 */
	private String	regId;
	private	String	accessCode;
	private	String	launchUrl;
	private	String	expirationDate;
	
	/**
	 * @return the regId
	 */
	public String getRegId() {
		return regId;
	}
	/**
	 * @param regId the regId to set
	 */
	public void setRegId(String regId) {
		this.regId = regId;
	}
	/**
	 * @return the accessCode
	 */
	public String getAccessCode() {
		return accessCode;
	}
	/**
	 * @param accessCode the accessCode to set
	 */
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
	/**
	 * @return the launchUrl
	 */
	public String getLaunchUrl() {
		return launchUrl;
	}
	/**
	 * @param launchUrl the launchUrl to set
	 */
	public void setLaunchUrl(String launchUrl) {
		this.launchUrl = launchUrl;
	}
	/**
	 * @return the expirationDate
	 */
	public String getExpirationDate() {
		return expirationDate;
	}
	/**
	 * @param expirationDate the expirationDate to set
	 */
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

}
