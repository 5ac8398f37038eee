package org.synorel.ibt.note.mursion.model.cancel;

import java.io.Serializable;

/**
 * Data of a Mursion registration cancel request.
 */
public class AppointmentTransaction implements Serializable {

	private static final long serialVersionUID = 1L;
	private Candidate candidate;
	private String messageID;
	private String registrationMethod;
	private String registrationSystemCode;
	private String transactionDate;
	private String transactionType;

	public Candidate getCandidate() {
		return candidate;
	}

	public void setCandidate(Candidate candidate) {
		this.candidate = candidate;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getRegistrationMethod() {
		return registrationMethod;
	}

	public void setRegistrationMethod(String registrationMethod) {
		this.registrationMethod = registrationMethod;
	}

	public String getRegistrationSystemCode() {
		return registrationSystemCode;
	}

	public void setRegistrationSystemCode(String registrationSystemCode) {
		this.registrationSystemCode = registrationSystemCode;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
