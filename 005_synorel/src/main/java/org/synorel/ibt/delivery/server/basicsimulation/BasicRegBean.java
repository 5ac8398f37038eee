package org.synorel.ibt.delivery.server.basicsimulation;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

/**
 * Creates (and deletes) simulated registrations: a number of appointments for one package at one
 * site, numbered on from a first appointment id. Defaults come from basic-reg-bean.properties.
 */
public class BasicRegBean implements BasicLoadable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(BasicRegBean.class);

	private String siteCode = "";
	private String regSysId = "";
	private String pkgId = "";
	private String apntmtId = "";
	private String apptPrefix = "";
	private String apptStartingPostfix = "";
	private String firstName = "";
	private String lastName = "";
	private String cproxy = "";
	private String numberOfAppointments = "1";
	private String adminCode = "";
	private String siteType = "";
	/** appointment date and time, yyyy-MM-dd HH:mm; now if empty */
	private String apntmtDateTime = "";
	private String completedURL = "";
	private String incompleteURL = "";
	private boolean initialApntmtId;

	//comes from prop file
	private String debugLineSep = "";
	private String responseString = "";

	public BasicRegBean() {
		loadProperties();
	}

	// Fills String fields from basic-reg-bean.properties, matched by field name
	private void loadProperties() {
		Properties props = new Properties();
		try {
			props.load(this.getClass().getResourceAsStream("basic-reg-bean.properties"));
			Field[] fields = BasicRegBean.this.getClass().getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				if (props.containsKey(fields[i].getName()) && (fields[i].getType() == String.class)) {
					fields[i].set(this, props.getProperty(fields[i].getName()));
				}
			}
		} catch (Exception e) {
			logger.error("Error in loadProperties()", e);
		}
	}

	/**
	 * @return the id of the n-th appointment (0 = the first): the first id, or prefix and starting
	 *         postfix, with its trailing number counted up
	 */
	private String getAppointmentId(int n) {
		String firstId = (!apntmtId.isEmpty() && (initialApntmtId || apptPrefix.isEmpty()))
				? apntmtId : apptPrefix + apptStartingPostfix;
		int pos = firstId.length();
		while (pos > 0 && Character.isDigit(firstId.charAt(pos - 1))) {
			pos--;
		}
		String digits = firstId.substring(pos);
		if (digits.isEmpty()) {
			return (n == 0) ? firstId : firstId + n;
		}
		String number = new BigInteger(digits).add(BigInteger.valueOf(n)).toString();
		while (number.length() < digits.length()) {
			number = "0" + number;
		}
		return firstId.substring(0, pos) + number;
	}

	/**
	 * Creates the registrations. The response string lists the created appointments, or starts with
	 * "Error" if one could not be created.
	 */
	public void createRegistrations() {
		StringBuffer b = new StringBuffer("");
		try {
			int count = Integer.parseInt(numberOfAppointments.trim());
			Calendar adminDate = Calendar.getInstance();
			if (apntmtDateTime != null && !apntmtDateTime.isEmpty()) {
				adminDate.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(apntmtDateTime));
			}
			for (int i = 0; i < count; i++) {
				String id = getAppointmentId(i);
				RegData regData = RegData.getDummyLaunchData(id, regSysId, pkgId, siteCode);
				regData.setAdminDate(adminDate);
				if (!firstName.isEmpty()) {
					regData.getTestTakerName().setFirstName(firstName);
				}
				if (!lastName.isEmpty()) {
					regData.getTestTakerName().setLastName(lastName);
				}
				if (!completedURL.isEmpty()) {
					regData.setCompletedURL(completedURL);
				}
				if (!incompleteURL.isEmpty()) {
					regData.setIncompleteURL(incompleteURL);
				}
				if (!siteType.isEmpty()) {
					regData.getTestCenter().setSiteType(siteType);
				}
				if (!adminCode.isEmpty()) {
					regData.setAdministrationId(adminCode);
				}
				ServerUtility.getResult1AccessRegistration().createRegistration(regData, new ExtraRegData());
				b.append("Created " + id + " (" + regSysId + ", " + pkgId + ")" + debugLineSep);
			}
			responseString = b.toString();
		} catch (Exception e) {
			logger.error("Error creating registrations", e);
			responseString = "Error: " + e.getMessage();
		}
	}

	/**
	 * Deletes the given number of appointments from the first id on.
	 *
	 * @param checkStatus whether an appointment that has been started is kept
	 */
	public void deleteRegistrations(String firstApntmtId, String registrationSystemId, boolean checkStatus)
			throws RegistrationException, DatabaseAccessException {
		apntmtId = firstApntmtId;
		boolean initial = initialApntmtId;
		int count = Integer.parseInt(numberOfAppointments.trim());
		for (int i = 0; i < count; i++) {
			initialApntmtId = true;
			String id = getAppointmentId(i);
			initialApntmtId = initial;
			if (checkStatus) {
				TestAppointmentData data = ServerUtility.getResult1AccessTestSession().getAppointmentData(id,
						registrationSystemId, false);
				if (data != null && data.getStatusCode() != StatusBroker.STATUS_CODE_APPOINTMENT) {
					logger.info("Appointment {} ({}) has status {} and is kept", id, registrationSystemId,
							data.getStatusCode());
					continue;
				}
			}
			ServerUtility.getResult1AccessRegistration().deleteRegistration(id, registrationSystemId);
		}
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public void setApntmtId(String apntmtId) {
		this.apntmtId = apntmtId;
	}

	public void setApptPrefix(String apptPrefix) {
		this.apptPrefix = apptPrefix;
	}

	public void setApptStartingPostfix(String apptStartingPostfix) {
		this.apptStartingPostfix = apptStartingPostfix;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setCproxy(String cproxy) {
		this.cproxy = cproxy;
	}

	public void setNumberOfAppointments(String numberOfAppointments) {
		this.numberOfAppointments = numberOfAppointments;
	}

	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	public void setSiteType(String siteType) {
		this.siteType = siteType;
	}

	public void setApntmtDateTime(String apntmtDateTime) {
		this.apntmtDateTime = apntmtDateTime;
	}

	public void setCompletedURL(String completedURL) {
		this.completedURL = completedURL;
	}

	public void setIncompleteURL(String incompleteURL) {
		this.incompleteURL = incompleteURL;
	}

	public void setInitialApntmtId(boolean initialApntmtId) {
		this.initialApntmtId = initialApntmtId;
	}

	@Override
	public String getDebugLineSep() {
		return debugLineSep;
	}

	@Override
	public void setDebugLineSep(String debugLineSep) {
		this.debugLineSep = debugLineSep;
	}

	@Override
	public String getResponseString() {
		return responseString;
	}

	@Override
	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	@Override
	public String getFieldValues() {
		StringBuffer b = new StringBuffer("");
		try {
			Properties props = new Properties();
			props.load(this.getClass().getResourceAsStream("basic-reg-bean.properties"));
			b.append("LIST REG FIELD NAMES" + this.getDebugLineSep());
			for (Field field : BasicRegBean.this.getClass().getDeclaredFields()) {
				if (props.containsKey(field.getName())) {
					b.append(field.getName() + ":" + field.get(this) + this.getDebugLineSep());
				}
			}
			b.append("END LIST REG FIELD NAMES" + this.getDebugLineSep());
		} catch (Exception e) {
			logger.error("Error in getFieldValues()", e);
		}
		return b.toString();
	}

	@Override
	public String getFieldValue(String fieldName) {
		try {
			for (Field field : BasicRegBean.this.getClass().getDeclaredFields()) {
				if (field.getName().equals(fieldName)) {
					return String.valueOf(field.get(this));
				}
			}
		} catch (Exception e) {
			logger.error("Error in getFieldValue()", e);
		}
		return null;
	}

	@Override
	public void setFieldValue(String fieldName, String val) {
		try {
			for (Field field : BasicRegBean.this.getClass().getDeclaredFields()) {
				if (field.getName().equals(fieldName)) {
					field.set(this, val);
					break;
				}
			}
		} catch (Exception e) {
			logger.error("Error in setFieldValue()", e);
		}
	}
}
