package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * TestAppointmentData
 */
public class TestAppointmentData implements Serializable {
	/**
	 * Serializable with a fixed id, so instances written by one build can still be read by another
	 * as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = -1771024864819836659L;
	private String candidateId;
	private String regSysId;
	private String packageId;
	private int applicationVersion;
	private int objectCode;
	private int status;
	private Timestamp statusUpdated;
	private byte[] candidatePhoto;
	private String adminCode;
	private String stnAdminCode;
	private String stnProgramCode;
	private int packageCode;
	private String subStatus;
	private String prometricAppointId;
	private String testCenterCode;
	private String testCenterSeatCode;
	private String testCenterLabCode;
	private String instanceName;
	private String formCode;
	private String excludeForms;
	private byte[] requiredRegData;
	private byte[] optionRegData;
	private String extAppointId;
	private int testModeCode;
	private Timestamp testStartDate;
	private int launchMode;
	private String cpId;
	private String resultDir;
	private String deliveryTemplateId;
	private String skmVersion;
	private String acdId;
	private int acdVersion;
	private Boolean isMultiDayTest;
	private Timestamp adminDate;
	 /**
     * Test configuration info
     */
	private String testConfigInfo;
	/**
	 * Constructor
	 *
	 * @param tempCandidateId
	 * @param regSysId
	 * @param tempApplicationVersion
	 * @param tempStatus
	 * @param tempStatusUpdated
	 */
	public TestAppointmentData(String tempCandidateId, String regSysId, int tempApplicationVersion, int tempStatus,
			Timestamp tempStatusUpdated) {
		// Only status timestamp and identity are set here; every other field keeps its Java
		// default (null, 0) until a setter or setAppointmentData fills it.
		candidateId = tempCandidateId;
		this.regSysId = regSysId;
		applicationVersion = tempApplicationVersion;
		status = tempStatus;
		statusUpdated = tempStatusUpdated;
		// The instance name defaults to this server's id; the seven-argument constructor
		// overwrites it afterwards.
		instanceName = ServerProperties.getServerId();
	}

	/**
	 * Constructor
	 *
	 * @param tempCandidateId
	 * @param regSysId
	 * @param tempApplicationVersion
	 * @param tempStatus
	 * @param tempStatusUpdated
	 * @param tempSubStatus
	 * @param tempInstanceName
	 */
	public TestAppointmentData(String tempCandidateId, String regSysId, int tempApplicationVersion, int tempStatus,
			Timestamp tempStatusUpdated, String tempSubStatus, String tempInstanceName) {
		// Chaining first means ServerProperties.getServerId() is still called, then replaced by
		// tempInstanceName, even when that is null.
		this(tempCandidateId, regSysId, tempApplicationVersion, tempStatus, tempStatusUpdated);

		// Goes through the setter so the sub status is stripped of quotes and cut to 255
		// characters, unlike a direct field assignment.
		setSubStatus(tempSubStatus);
		instanceName = tempInstanceName;
	}

	/**
	 * Constructor
	 *
	 * @param tempCandidateId
	 * @param regSysId
	 * @param tempApplicationVersion
	 * @param tempStatus
	 */
	public TestAppointmentData(String tempCandidateId, String regSysId, int tempApplicationVersion, int tempStatus) {
		// Status time defaults to the moment of construction.
		this(tempCandidateId, regSysId, tempApplicationVersion, tempStatus, new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * @return candidate id
	 */
	public String getCandidateId() {
		return candidateId;
	}

	/**
	 * Set the candidate id.
	 *
	 * @param tempCandidateId
	 */
	public void setCandidateId(String tempCandidateId) {
		candidateId = tempCandidateId;
	}

	/**
	 * @return package id
	 */
	public String getPackageId() {
		return packageId;
	}

	/**
	 * Set the packageId.
	 *
	 * @param tempPackageId
	 */
	public void setPackageId(String tempPackageId) {
		packageId = tempPackageId;
	}

	/**
	 * @return object code.
	 */
	public int getObjectCode() {
		return objectCode;
	}

	/**
	 * Set the object code.
	 *
	 * @param tempSubtestId
	 */
	public void setObjectCode(int tempSubtestId) {
		objectCode = tempSubtestId;
	}

	/**
	 * @return application version
	 */
	public int getApplicationVersion() {
		return applicationVersion;
	}

	/** Set the application version code. */
	public void setApplicationVersion(int tempApplicationVersion) {
		applicationVersion = tempApplicationVersion;
	}

	/**
	 * @return the appointment status
	 */
	public int getStatusCode() {
		return status;
	}

	/**
	 * Set the appointment status value.
	 *
	 * @param tempStatus
	 */
	public void setStatusCode(int tempStatus) {
		status = tempStatus;
	}

	/**
	 * Set the appointment status value.
	 *
	 * @param tempStatus
	 *            String status value
	 */
	public void setAppointmentStatusCode(String tempStatus) {
		// Throws NumberFormatException for null, empty or non-numeric input, leaving the status
		// unchanged.
		setStatusCode(Integer.parseInt(tempStatus));
	}

	/**
	 * @return status updated timestamp
	 */
	public Timestamp getStatusUpdated() {
		return statusUpdated;
	}

	/**
	 * Set the status updated
	 *
	 * @param tempStatusUpdated
	 */
	public void setStatusUpdated(Timestamp tempStatusUpdated) {
		statusUpdated = tempStatusUpdated;
	}

	/**
	 * Get candidate photo
	 */
	public byte[] getCandidatePhoto() {
		// The stored array itself is returned, so changes by the caller show up in this object.
		return candidatePhoto;
	}

	/**
	 * Set the candidate photo.
	 *
	 * @param tempCandidatePhoto
	 */
	public void setCandidatePhoto(byte[] tempCandidatePhoto) {
		candidatePhoto = tempCandidatePhoto;
	}

	/**
	 * Get admin code.
	 */
	public String getAdminCode() {
		return adminCode;
	}
	/**
	 * Set admin code.
	 *
	 * @param tempAdminCode
	 *            String
	 */
	public void setAdminCode(String tempAdminCode) {
		adminCode = tempAdminCode;
	}
	/**
	 * Get stn admin code.
	 */
	public String getStnAdminCode() {
		return stnAdminCode;
	}
	/**
	 * Set stn admin code.
	 *
	 * @param tempStnAdminCode
	 *            String
	 */
	public void setStnAdminCode(String tempStnAdminCode) {
		stnAdminCode = tempStnAdminCode;
	}
	/**
	 * Get stn program code.
	 */
	public String getStnProgramCode() {
		return stnProgramCode;
	}
	/**
	 * Set stn program code.
	 *
	 * @param tempStnProgramCode
	 *            String
	 */
	public void setStnProgramCode(String tempStnProgramCode) {
		stnProgramCode = tempStnProgramCode;
	}

	/**
	 * Get the substatus.
	 */
	public String getSubStatus() {
		return subStatus;
	}

	/**
	 * Set the sub status.
	 *
	 * @param tempSubStatus
	 *            String
	 */
	public void setSubStatus(String tempSubStatus) {
		// Null is kept as null; only non-null values are cleaned.
		if (tempSubStatus != null) {
			// Remove any single quotes found in the data

			if (tempSubStatus.indexOf("\'") >= 0) {
				// Tokens split on the quote character are joined back without it, for example
				// "it's" becomes "its" and "''" becomes "".
				StringTokenizer stringValue = new StringTokenizer(tempSubStatus, "\'");

				tempSubStatus = "";

				while (stringValue.hasMoreTokens()) {
					tempSubStatus += stringValue.nextToken();
				}
			}

			// Cut after quote removal, so the limit applies to the cleaned text; 300 characters
			// keep only the first 255.
			if (tempSubStatus.length() > 255) {
				tempSubStatus = tempSubStatus.substring(0, 255);
			}
		}

		subStatus = tempSubStatus;
	}
	/**
	 * Get built package code.
	 */
	public int getPackageCode() {
		return packageCode;
	}
	/**
	 * Set built package code.
	 *
	 * @param tempPackageCode
	 *            packageCode
	 */
	public void setPackageCode(int tempPackageCode) {
		packageCode = tempPackageCode;
	}

	/**
	 * Get prometric appointment id.
	 */
	public String getPrometricAppointId() {
		return prometricAppointId;
	}

	/**
	 * Set prometric appointment id.
	 *
	 * @param tempPrometricAppointId
	 *            String
	 */
	public void setPrometricAppointId(String tempPrometricAppointId) {
		prometricAppointId = tempPrometricAppointId;
	}
	/**
	 * Get test center code.
	 */
	public String getTestCenterCode() {
		return testCenterCode;
	}

	/**
	 * Set test center code.
	 */
	public void setTestCenterCode(String tempTestCenterCode) {
		testCenterCode = tempTestCenterCode;
	}

	/**
	 * Get test center lab code.
	 */
	public String getTestCenterLabCode() {
		return testCenterLabCode;
	}

	/**
	 * Set test center lab code.
	 *
	 * @param tempTestCenterLabCode
	 *            String
	 */
	public void setTestCenterLabCode(String tempTestCenterLabCode) {
		testCenterLabCode = tempTestCenterLabCode;
	}

	/**
	 * Get test center seat code.
	 */
	public String getTestCenterSeatCode() {
		return testCenterSeatCode;
	}

	/**
	 * Set test center seat code.
	 *
	 * @param tempTestCenterSeatCode
	 *            String
	 */
	public void setTestCenterSeatCode(String tempTestCenterSeatCode) {
		testCenterSeatCode = tempTestCenterSeatCode;
	}

	/**
	 * Get the test server instance name.
	 */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * Set the test server instance name.
	 */
	public void setInstanceName(String tempInstanceName) {
		instanceName = tempInstanceName;
	}


	/**
	 * get the Registration System Id
	 *
	 * @return String
	 */
	public String getRegistrationSystemId() {
		return regSysId;
	}

	/**
	 * Set the Registration System Id
	 *
	 */
	public void setRegistrationSystemId(String tempRegSysId) {
		regSysId = tempRegSysId;
	}

	/**
	 * Get the formCode
	 *
	 * @return String
	 */
	public String getFormCode() {
		return formCode;
	}

	/**
	 * Set the formCode
	 *
	 */
	public void setFormCode(String tempFormCode) {
		formCode = tempFormCode;
	}

	/**
	 * Get the excludeForms string
	 *
	 * @return String
	 */
	public String getExcludeForms() {
		return excludeForms;
	}

	/**
	 * Set the excludeForms string
	 *
	 */
	public void setExcludeForms(String tempExcludeForms) {
		excludeForms = tempExcludeForms;
	}

	/**
	 * Get the external appointment id
	 *
	 * @return String
	 */
	public String getExtAppointId() {
		return extAppointId;
	}

	/**
	 * Set the external appointment id
	 *
	 */
	public void setExtAppointId(String tempValue) {
		extAppointId = tempValue;
	}


	/**
	 * Get the RequiredRegistrationData byte array
	 *
	 * @return byte[]
	 */
	public byte[] getRequiredRegistrationData() {
		return requiredRegData;
	}

	/**
	 * Set the RequiredRegistrationData byte array
	 *
	 */
	public void setRequiredRegistrationData(byte[] tempRegData) {
		requiredRegData = tempRegData;
	}

	/**
	 * Get the OptionRegistrationData byte array
	 *
	 * @return byte[]
	 */
	public byte[] getOptionRegData() {
		return optionRegData;
	}

	/**
	 * Set the OptionRegistrationData byte array
	 *
	 */
	public void setOptionRegData(byte[] tempRegData) {
		optionRegData = tempRegData;
	}


	/**
	 * Get the test mode code
	 *
	 * @return int
	 */
	public int getTestModeCode() {
		return testModeCode;
	}

	/**
	 * Set the test mode code
	 *
	 */
	public void setTestModeCode(int tempTestModeCode) {
		testModeCode = tempTestModeCode;
	}

	/**
	 * Get the test start date
	 *
	 * @return Timestamp
	 */
	public Timestamp getTestStartDate() {
		return testStartDate;
	}

	/**
	 * Set the test start date timestamp value from the long value.
	 *
	 * @param tempTestStartDate
	 */
	public void setTestStartDate(long tempTestStartDate) {
		// The long is taken as milliseconds since the epoch.
		testStartDate = new Timestamp(tempTestStartDate);
	}

	/**
	 * Set the test start date timestamp value.
	 *
	 */
	public void setTestStartDate(Timestamp tempTestStartDate) {
		testStartDate = tempTestStartDate;
	}

	/**
	 * Get Test Start Date in String format (yyyyMMdd)
	 */
	public String getTestStartDateStringForm() {
		/* Timestamp Date to String Date */
		String tempDate = null;
		String year = null;
		String month = null;
		String date = null;

		if (testStartDate != null) {

			// Uses the JVM default time zone and locale, so the same timestamp can give a
			// different day on a server in another zone.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(testStartDate.getTime());

			// Month is zero-based in Calendar, hence the plus one; a start on March 5 gives
			// "20240305" style output as year, "03", "05".
			year = (String.valueOf(calendar.get(Calendar.YEAR)));
			month = String.valueOf((calendar.get(Calendar.MONTH)) + 1);

			if (month.length() == 1) {
				month = "0" + month;
			}

			date = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

			if (date.length() == 1) {
				date = "0" + date;
			}

			tempDate = year + month + date;
		}

		// Null when no test start date is set.
		return tempDate;
	}

	/**
	 * Get the launch mode
	 *
	 * @return int
	 */
	public int getLaunchMode() {
		return launchMode;
	}

	/**
	 * Set the launch mode
	 *
	 */
	public void setLaunchMode(int tempLaunchMode) {
		launchMode = tempLaunchMode;
	}

	public String getCacheProxyId() {
		return cpId;
	}

	public void setCacheProxyId(String string) {
		cpId = string;
	}

	public String getResultDirectory() {
		return resultDir;
	}

	public void setResultDirectory(String string) {
		resultDir = string;
	}

	/**
	 * Get the deliveryTemplateId
	 */
	public String getDeliveryTemplateId() {
		return deliveryTemplateId;
	}

	/**
	 * Set the deliveryTemplateId
	 *
	 * @param tempDeliveryTemplateId
	 */
	public void setDeliveryTemplateId(String tempDeliveryTemplateId) {
		deliveryTemplateId = tempDeliveryTemplateId;
	}

	/**
	 * Get the skmScore config version
	 */
	public String getSkmScoreConfigVersion() {
		// Throws NullPointerException when skmVersion was never set.
		String appConfigData = skmVersion;
		/*
		 * Only the part before the first ";" is returned.
		 */
		if (appConfigData.indexOf(";") > 0) {
			appConfigData = appConfigData.substring(0, appConfigData.indexOf(";"));
		}

		return appConfigData;
	}

	/**
	 * Get the skmScore config version in the original form
	 */
	public String getSkmVersion() {
		return skmVersion;
	}

	public void setSkmVersion(String string) {
		skmVersion = string;
	}

	public String getAcdId() {
		return acdId;
	}

	public void setAcdId(String string) {
		acdId = string;
	}

	public int getAcdVersion() {
		return acdVersion;
	}

	public void setAcdVersion(int version) {
		acdVersion = version;
	}

	/**
	 * Returns a Boolean that may be null when never set; unboxing it in a condition would throw.
	 */
	public Boolean isMultiDayTest() {
		return isMultiDayTest;
	}

	public void setMultiDayTest(Boolean bMultiDayTest) {
		isMultiDayTest = bMultiDayTest;
	}

	public Timestamp getAdminDate() {
		return adminDate;
	}

	public void setAdminDate(Timestamp adminDate) {
		this.adminDate = adminDate;
	}

	public String getTestConfigInfo() {
		return testConfigInfo;
	}

	public void setTestConfigInfo(String testConfigInfo) {
		this.testConfigInfo = testConfigInfo;
	}

	/**
	 * Copy all details of an appointment, except candidate id and
	 * registration system id, into this object.
	 *
	 * @param tempAppointmentData
	 */
	public void setAppointmentData(TestAppointmentData tempAppointmentData) {
		// Candidate id and registration system id are left as they are; arrays and timestamps are
		// shared with the source, not copied.
		packageId = tempAppointmentData.getPackageId();
		applicationVersion = tempAppointmentData.getApplicationVersion();
		objectCode = tempAppointmentData.getObjectCode();
		status = tempAppointmentData.getStatusCode();
		statusUpdated = tempAppointmentData.getStatusUpdated();
		candidatePhoto = tempAppointmentData.getCandidatePhoto();
		adminCode = tempAppointmentData.getAdminCode();
		stnAdminCode = tempAppointmentData.getStnAdminCode();
		stnProgramCode = tempAppointmentData.getStnProgramCode();
		packageCode = tempAppointmentData.getPackageCode();
		// Copied straight into the field, skipping the quote and length cleaning in setSubStatus.
		subStatus = tempAppointmentData.getSubStatus();
		prometricAppointId = tempAppointmentData.getPrometricAppointId();
		testCenterCode = tempAppointmentData.getTestCenterCode();
		testCenterSeatCode = tempAppointmentData.getTestCenterSeatCode();
		testCenterLabCode = tempAppointmentData.getTestCenterLabCode();
		instanceName = tempAppointmentData.getInstanceName();
		formCode = tempAppointmentData.getFormCode();
		excludeForms = tempAppointmentData.getExcludeForms();
		requiredRegData = tempAppointmentData.getRequiredRegistrationData();
		optionRegData = tempAppointmentData.getOptionRegData();
		extAppointId = tempAppointmentData.getExtAppointId();
		testModeCode = tempAppointmentData.getTestModeCode();
		testStartDate = tempAppointmentData.getTestStartDate();
		launchMode = tempAppointmentData.getLaunchMode();
		cpId = tempAppointmentData.getCacheProxyId();
		resultDir = tempAppointmentData.getResultDirectory();
		deliveryTemplateId = tempAppointmentData.getDeliveryTemplateId();
		skmVersion = tempAppointmentData.getSkmVersion();
		acdId = tempAppointmentData.getAcdId();
		acdVersion = tempAppointmentData.getAcdVersion();
		isMultiDayTest = tempAppointmentData.isMultiDayTest();
		adminDate = tempAppointmentData.getAdminDate();
		testConfigInfo = tempAppointmentData.getTestConfigInfo();
	}

	/**
	 * Override to provide the textual representation of an appointment object
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		// Format is TestAppointmentData:package:candidate:regSys:version:status:instance, with
		// "null" for unset strings.
		StringBuffer appBuffer = new StringBuffer();

		appBuffer.append("TestAppointmentData");
		appBuffer.append(":");
		appBuffer.append(packageId);
		appBuffer.append(":");
		appBuffer.append(candidateId);
		appBuffer.append(":");
		appBuffer.append(regSysId);
		appBuffer.append(":");
		appBuffer.append(applicationVersion);
		appBuffer.append(":");
		appBuffer.append(status);
		appBuffer.append(":");
		appBuffer.append(instanceName);
		return appBuffer.toString();
	}
}
