package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

import org.apache.axis.types.Token;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class SpecialAccomodationsTypeAccomodation implements Serializable {

	private static final long serialVersionUID = 1L;
	private Token accomodationCode;
	private String description;

	public Token getAccomodationCode() {
		return accomodationCode;
	}

	public void setAccomodationCode(Token accomodationCode) {
		this.accomodationCode = accomodationCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
