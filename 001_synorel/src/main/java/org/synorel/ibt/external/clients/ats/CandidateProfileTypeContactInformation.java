package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * Data of the ATS appointment transaction web service (ATSService).
 */
public class CandidateProfileTypeContactInformation implements Serializable {

	private static final long serialVersionUID = 1L;
	private AddressType[] address;
	private PhoneType[] phoneNumber;
	private String[] emailAddress;

	public AddressType[] getAddress() {
		return address;
	}

	public void setAddress(AddressType[] address) {
		this.address = address;
	}

	public PhoneType[] getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneType[] phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String[] getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String[] emailAddress) {
		this.emailAddress = emailAddress;
	}

	public AddressType getAddress(int i) {
		return address[i];
	}

}
