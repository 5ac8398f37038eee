package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class SpecialAccomodationsType implements Serializable {

	private static final long serialVersionUID = 1L;
	private SpecialAccomodationsTypeAccomodation[] accomodation;
	private String eligibilityCode;

	public SpecialAccomodationsTypeAccomodation[] getAccomodation() {
		return accomodation;
	}

	public void setAccomodation(SpecialAccomodationsTypeAccomodation[] accomodation) {
		this.accomodation = accomodation;
	}

	public String getEligibilityCode() {
		return eligibilityCode;
	}

	public void setEligibilityCode(String eligibilityCode) {
		this.eligibilityCode = eligibilityCode;
	}
}
