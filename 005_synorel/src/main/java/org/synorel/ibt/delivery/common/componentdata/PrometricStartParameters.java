package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;

/**
 * Immutable after construction; every field is set once by the constructor and has no setter.
 */
public class PrometricStartParameters implements Serializable {

	private static final long serialVersionUID = 4617492918221584254L;
	
	private String labCode;
	private String siteCode;
	private String seatCode;
	private String alertURL;
	private String statusURL;
	private String prometricToken;
	
	public PrometricStartParameters(String labCode,
			String siteCode,
			String seatCode,
			String alertURL,
			String statusURL,
			String prometricToken) {
		this.labCode = labCode;
		this.siteCode = siteCode;
		this.seatCode = seatCode;
		this.alertURL = alertURL;
		this.statusURL = statusURL;
		this.prometricToken = prometricToken;
	}

	public String getLabCode() {
		return labCode;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public String getSeatCode() {
		return seatCode;
	}

	public String getAlertURL() {
		return alertURL;
	}

	public String getStatusURL() {
		return statusURL;
	}

	public String getPrometricToken() {
		return prometricToken;
	}

	public String toString(){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("PrometricStartParameters:\n");
		buffer.append("\tlabCode = ").append(labCode).append("\n");
		buffer.append("\tsiteCode = ").append(siteCode).append("\n");
		buffer.append("\tseatCode = ").append(seatCode).append("\n");
		buffer.append("\talertURL = ").append(alertURL).append("\n");
		buffer.append("\tstatusURL = ").append(statusURL).append("\n");
		// The token is written into toString output, so it appears wherever this object is logged.
		buffer.append("\tprometricToken = ").append(prometricToken).append("\n");
		
		return buffer.toString();
	}

	/**
	 * resolves to prometricToken
	 * @return - id for prometric test
	 */
	public String getPrometricId() {
		// Returns the same value as getPrometricToken.
		return prometricToken;
	}
	
	/**
	 * Simplistic implementation of equals, based on comparison of string
	 * representation objects. This is a bit tacky, but it does answer
	 * the semantics of equal.
	 */
	public boolean equals(Object o) {
		// Compares toString output, so all six fields, the token included, must match.
		return o == null ? false : o.toString().compareTo(this.toString()) == 0;
	}
	
	/**
	 * To be consistent with equals, uses the hash code of the toString method
	 * to answer equality.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
}
