package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An appointment transaction sent to ATS: the candidate, the appointments and what happened (no-show, bypass).
 */
public class AppointmentTransaction implements Serializable {

	private static final long serialVersionUID = 1L;
	private AppointmentTransactionAppointments appointments;
	private AppointmentTransactionCandidate candidate;
	private String registrationSystemCode;
	private TransactionTypeType transactionType;
	private GenericIdentifierType[] genericIdentifier;
	private int numberOfAppointments;
	private String registrationMethod;
	private String schemaVersion;
	private Calendar transactionDate;

	public AppointmentTransactionAppointments getAppointments() {
		return appointments;
	}

	public void setAppointments(AppointmentTransactionAppointments appointments) {
		this.appointments = appointments;
	}

	public AppointmentTransactionCandidate getCandidate() {
		return candidate;
	}

	public void setCandidate(AppointmentTransactionCandidate candidate) {
		this.candidate = candidate;
	}

	public String getRegistrationSystemCode() {
		return registrationSystemCode;
	}

	public void setRegistrationSystemCode(String registrationSystemCode) {
		this.registrationSystemCode = registrationSystemCode;
	}

	public TransactionTypeType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionTypeType transactionType) {
		this.transactionType = transactionType;
	}

	public GenericIdentifierType[] getGenericIdentifier() {
		return genericIdentifier;
	}

	public void setGenericIdentifier(GenericIdentifierType[] genericIdentifier) {
		this.genericIdentifier = genericIdentifier;
	}

	public int getNumberOfAppointments() {
		return numberOfAppointments;
	}

	public void setNumberOfAppointments(int numberOfAppointments) {
		this.numberOfAppointments = numberOfAppointments;
	}

	public String getRegistrationMethod() {
		return registrationMethod;
	}

	public void setRegistrationMethod(String registrationMethod) {
		this.registrationMethod = registrationMethod;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public void setSchemaVersion(String schemaVersion) {
		this.schemaVersion = schemaVersion;
	}

	public Calendar getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Calendar transactionDate) {
		this.transactionDate = transactionDate;
	}
}
