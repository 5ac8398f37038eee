package org.synorel.ibt.registration.ats;

import java.util.Calendar;

import org.synorel.ibt.registration.ExtraRegData;

/**
 * The ATS registration extras: the customer number, the date of birth and the extra parameters
 * (";"-separated "name=value" entries, e.g. TestCode).
 */
public class ATSExtraRegData extends ExtraRegData {

	private static final long serialVersionUID = 1L;
	private String customerNumber;
	private String extraParameters;
	private String dobMonth;
	private String dobDay;
	private String dobYear;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getExtraParameters() {
		return extraParameters;
	}

	public void setExtraParameters(String extraParameters) {
		this.extraParameters = extraParameters;
	}

	/** Sets the date of birth: month 1-12, day of month and year. */
	public void setDOBData(int month, int day, int year) {
		this.dobMonth = String.valueOf(month);
		this.dobDay = String.valueOf(day);
		this.dobYear = String.valueOf(year);
	}

	public String getDobMonth() {
		return dobMonth;
	}

	public void setDobMonth(String dobMonth) {
		this.dobMonth = dobMonth;
	}

	public String getDobDay() {
		return dobDay;
	}

	public void setDobDay(String dobDay) {
		this.dobDay = dobDay;
	}

	public String getDobYear() {
		return dobYear;
	}

	public void setDobYear(String dobYear) {
		this.dobYear = dobYear;
	}

	/** The date of birth, or null when it was not set. */
	public Calendar getDateOfBirth() {
		if (dobYear == null || dobMonth == null || dobDay == null) {
			return null;
		}
		Calendar dob = Calendar.getInstance();
		dob.clear();
		dob.set(Integer.parseInt(dobYear), Integer.parseInt(dobMonth) - 1, Integer.parseInt(dobDay));
		return dob;
	}
}
