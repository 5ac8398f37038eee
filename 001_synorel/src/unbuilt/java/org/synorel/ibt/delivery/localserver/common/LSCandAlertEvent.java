/*
 * Serializable alert about one candidate, holding an alert URL with site, lab, candidate and
 * prometricCode values. All five are set only in the constructor and cannot change. No
 * serialVersionUID is declared, so Java derives one from the class shape.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

public class LSCandAlertEvent implements Serializable{
	private String alertURL;
	private String siteCode;
	private String labCode;
	private String candidateId;
	private String prometricCode;
	
	/**
	 * The order is URL, site, lab, candidate, then prometricCode, and every value is stored
	 * unchecked, so nulls pass through.
	 */
	public LSCandAlertEvent(String alertURL, String siteCode, String labCode,
			String candidateId, String prometricCode) {
		super();
		this.alertURL = alertURL;
		this.siteCode = siteCode;
		this.labCode = labCode;
		this.candidateId = candidateId;
		this.prometricCode = prometricCode;
	}
	public String getAlertURL() {
		return alertURL;
	}
	public String getSiteCode() {
		return siteCode;
	}
	public String getLabCode() {
		return labCode;
	}
	public String getCandidateId() {
		return candidateId;
	}
	public String getPrometricCode() {
		return prometricCode;
	}
	
	/**
	 * The URL prints last even though it is the first constructor argument.
	 */
	public String toString() {
		return "LSCandAlertEvent[siteCode=" + getSiteCode()
				+ ",labCode="+ getLabCode()
				+ ",candidateId="+ getCandidateId()
				+ ",prometricCode="+ getPrometricCode()
				+ ",alertURL="+ getAlertURL()
				+ "]";
	}
}
