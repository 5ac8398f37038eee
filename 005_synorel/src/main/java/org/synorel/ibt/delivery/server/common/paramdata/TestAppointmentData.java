package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.common.BiometricData;
import org.synorel.ibt.delivery.common.SessionRecordMetaData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;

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
	 * An empty appointment, filled by its setters (e.g. from a database row).
	 */
	public TestAppointmentData() {
	}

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
		testSetIdList = tempAppointmentData.testSetIdList;
		testCodeList = tempAppointmentData.testCodeList;
		formCodeMap = tempAppointmentData.formCodeMap;
		prebuiltObjectIdMap = tempAppointmentData.prebuiltObjectIdMap;
		deliveryTemplateIdMap = tempAppointmentData.deliveryTemplateIdMap;
		testConfigInfoMap = tempAppointmentData.testConfigInfoMap;
		scoreConfigVersionMap = tempAppointmentData.scoreConfigVersionMap;
		acdIdMap = tempAppointmentData.acdIdMap;
		acdVersionMap = tempAppointmentData.acdVersionMap;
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

	/*
	 * Per test set data of a package with several test sets. Each is kept as a map from the test set
	 * id; in the database it is stored as "testSetId.value" entries separated by commas.
	 */
	private ArrayList<String> testSetIdList = new ArrayList<String>();
	private List<String> testCodeList = new ArrayList<String>();
	private Map<String, String> formCodeMap = new LinkedHashMap<String, String>();
	private Map<String, Integer> prebuiltObjectIdMap = new LinkedHashMap<String, Integer>();
	private Map<String, String> deliveryTemplateIdMap = new LinkedHashMap<String, String>();
	private Map<String, String> testConfigInfoMap = new LinkedHashMap<String, String>();
	private Map<String, String> scoreConfigVersionMap = new LinkedHashMap<String, String>();
	private Map<String, String> acdIdMap = new LinkedHashMap<String, String>();
	private Map<String, String> acdVersionMap = new LinkedHashMap<String, String>();

	private String accessCode;
	private Timestamp accessCodeCreationDate2;
	private String apNo;
	private List<BiometricData> biometricDataList = new ArrayList<BiometricData>();
	private byte[] faceData;
	private byte[] voiceData;
	private String defaultAudioInputDevice;
	private String defaultAudioOutputDevice;
	private String defaultVideoInputDevice;
	private String inptVendIdDeviceId;
	private String outptVendIdDeviceId;
	private String inptDeviceLastUpdDate;
	private String outptDeviceLastUpdDate;
	private Boolean activeInputUsbFlag;
	private Boolean activeOutputUsbFlag;
	private boolean adaCandidate;
	private String digitalSignature;
	private HashMap<String, String> unknownDigitalSignatureVals = new HashMap<String, String>();
	private String localServerMacAddress;
	private String modeOneTestAttrId;
	private RegData.PersonName name;
	private String originalPkgCode;
	private RegMiscProperties regMiscProp;
	private String region;
	private String roomNo;
	private boolean replicate;
	private String sectionInfo;
	private SessionRecordMetaData sessionRecordMetaData;
	private String subProgramCode;
	private String subStatusDetails;
	private String targetSystem;
	private String testProgramId;
	private int videoInterviewStatus;
	private Timestamp lastUpdated;

	/** @return the map as "key.value" entries separated by commas; null if it is empty */
	private static String toEntryString(Map<String, ?> map) {
		if (map.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(entry.getKey()).append(".").append(entry.getValue());
		}
		return sb.toString();
	}

	/** Fills the map from "key.value" entries separated by commas. */
	private static void fromEntryString(String text, Map<String, String> map) {
		map.clear();
		if (text == null) {
			return;
		}
		for (String entry : text.split(",")) {
			int pos = entry.indexOf('.');
			if (pos > 0) {
				map.put(entry.substring(0, pos).trim(), entry.substring(pos + 1).trim());
			}
		}
	}

	private static Timestamp toTimestamp(String text) {
		try {
			return (text == null) ? null : Timestamp.valueOf(text.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public ArrayList<String> getTestSetIdList() {
		return testSetIdList;
	}

	public void setTestSetIdList(ArrayList<String> testSetIdList) {
		this.testSetIdList = testSetIdList;
	}

	/** @return the test set ids, separated by commas */
	public String getTestSetId() {
		return testSetIdList.isEmpty() ? null : String.join(",", testSetIdList);
	}

	public void setTestSetId(String testSetIds) {
		testSetIdList = new ArrayList<String>();
		if (testSetIds != null) {
			for (String id : testSetIds.split(",")) {
				if (!id.trim().isEmpty()) {
					testSetIdList.add(id.trim());
				}
			}
		}
	}

	public List<String> getTestCodeList() {
		return testCodeList;
	}

	/** @return the test codes, separated by commas */
	public String getTestCode() {
		return testCodeList.isEmpty() ? null : String.join(",", testCodeList);
	}

	public void setTestCode(String testCodes) {
		setTestCode(testCodes, ",");
	}

	/**
	 * @param delimiter
	 *            the regular expression that separates the codes
	 */
	public void setTestCode(String testCodes, String delimiter) {
		testCodeList = new ArrayList<String>();
		if (testCodes != null) {
			for (String code : testCodes.split(delimiter)) {
				if (!code.trim().isEmpty()) {
					testCodeList.add(code.trim());
				}
			}
		}
	}

	public Map<String, String> getFormCodeMap() {
		return formCodeMap;
	}

	public void setFormCodeMap(Map<String, String> formCodeMap) {
		this.formCodeMap = formCodeMap;
	}

	public void addFormCode(String testSetId, String formCode) {
		formCodeMap.put(testSetId, formCode);
	}

	public String getFormCode(String testSetId) {
		return formCodeMap.get(testSetId);
	}

	public String getFormCodeString() {
		return toEntryString(formCodeMap);
	}

	public void setFormCodeString(String text) {
		fromEntryString(text, formCodeMap);
	}

	public Map<String, Integer> getPrebuiltObjectIdMap() {
		return prebuiltObjectIdMap;
	}

	public void setPrebuiltObjectIdMap(Map<String, Integer> prebuiltObjectIdMap) {
		this.prebuiltObjectIdMap = prebuiltObjectIdMap;
	}

	public void addPrebuiltObjectId(String testSetId, int objectId) {
		prebuiltObjectIdMap.put(testSetId, objectId);
	}

	public String getPrebuiltObjectIdString() {
		return toEntryString(prebuiltObjectIdMap);
	}

	public void setPrebuiltObjectIdString(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		fromEntryString(text, map);
		prebuiltObjectIdMap.clear();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				prebuiltObjectIdMap.put(entry.getKey(), Integer.valueOf(entry.getValue()));
			} catch (NumberFormatException e) {
				// not an object id: the test set has none
			}
		}
	}

	public Map<String, String> getDeliveryTemplateIdMap() {
		return deliveryTemplateIdMap;
	}

	public void addDeliveryTemplateId(String testSetId, String deliveryTemplateId) {
		deliveryTemplateIdMap.put(testSetId, deliveryTemplateId);
	}

	public String getDeliveryTemplateId(String testSetId) {
		return deliveryTemplateIdMap.get(testSetId);
	}

	public String getDeliveryTemplateIdString() {
		return toEntryString(deliveryTemplateIdMap);
	}

	public void setDeliveryTemplateIdString(String text) {
		fromEntryString(text, deliveryTemplateIdMap);
	}

	public void addTestConfigInfo(String testSetId, String testConfigInfo) {
		testConfigInfoMap.put(testSetId, testConfigInfo);
	}

	public String getTestConfigInfoString() {
		return toEntryString(testConfigInfoMap);
	}

	public void setTestConfigInfoString(String text) {
		fromEntryString(text, testConfigInfoMap);
	}

	public Map<String, String> getScoreConfigVersionMap() {
		return scoreConfigVersionMap;
	}

	/**
	 * @param version
	 *            "adminCode.scoringVersion; releaseVersion.formatVersion"
	 */
	public void addScoreConfigVersion(String testSetId, String version) {
		scoreConfigVersionMap.put(testSetId, version);
	}

	/** @return the score config version of a test set: the part before ";" */
	public String getScoreConfigVersion(String testSetId) {
		String version = scoreConfigVersionMap.get(testSetId);
		if (version != null && version.indexOf(";") > 0) {
			version = version.substring(0, version.indexOf(";")).trim();
		}
		return version;
	}

	/**
	 * @return the score config format version of a test set: the number after the last "." of the
	 *         part after ";", 0 if there is none
	 */
	public int getScoreConfigFormatVersion(String testSetId) {
		String version = scoreConfigVersionMap.get(testSetId);
		if (version == null || version.indexOf(";") < 0) {
			return 0;
		}
		version = version.substring(version.indexOf(";") + 1).trim();
		try {
			return Integer.parseInt(version.substring(version.lastIndexOf('.') + 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getScoreConfigVersionString() {
		return toEntryString(scoreConfigVersionMap);
	}

	public void addACDId(String testSetId, String acdId) {
		acdIdMap.put(testSetId, acdId);
	}

	public String getACDIdString() {
		return toEntryString(acdIdMap);
	}

	public void setACDIdString(String text) {
		fromEntryString(text, acdIdMap);
	}

	public void addACDVersion(String testSetId, int version) {
		acdVersionMap.put(testSetId, String.valueOf(version));
	}

	public String getACDVersionString() {
		return toEntryString(acdVersionMap);
	}

	public void setACDVersionString(String text) {
		fromEntryString(text, acdVersionMap);
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public Timestamp getAccessCodeCreationDate2() {
		return accessCodeCreationDate2;
	}

	public void setAccessCodeCreationDate2(Timestamp accessCodeCreationDate2) {
		this.accessCodeCreationDate2 = accessCodeCreationDate2;
	}

	public String getApNo() {
		return apNo;
	}

	public void setApNo(String apNo) {
		this.apNo = apNo;
	}

	public List<BiometricData> getBiometricDataList() {
		return biometricDataList;
	}

	public void setBiometricDataList(List<BiometricData> biometricDataList) {
		this.biometricDataList = biometricDataList;
	}

	public byte[] getFaceData() {
		return faceData;
	}

	public void setFaceData(byte[] faceData) {
		this.faceData = faceData;
	}

	public byte[] getVoiceData() {
		return voiceData;
	}

	public void setVoiceData(byte[] voiceData) {
		this.voiceData = voiceData;
	}

	public String getDefaultAudioInputDevice() {
		return defaultAudioInputDevice;
	}

	public void setDefaultAudioInputDevice(String defaultAudioInputDevice) {
		this.defaultAudioInputDevice = defaultAudioInputDevice;
	}

	public String getDefaultAudioOutputDevice() {
		return defaultAudioOutputDevice;
	}

	public void setDefaultAudioOutputDevice(String defaultAudioOutputDevice) {
		this.defaultAudioOutputDevice = defaultAudioOutputDevice;
	}

	public String getDefaultVideoInputDevice() {
		return defaultVideoInputDevice;
	}

	public void setDefaultVideoInputDevice(String defaultVideoInputDevice) {
		this.defaultVideoInputDevice = defaultVideoInputDevice;
	}

	public String getInptVendIdDeviceId() {
		return inptVendIdDeviceId;
	}

	public void setInptVendIdDeviceId(String inptVendIdDeviceId) {
		this.inptVendIdDeviceId = inptVendIdDeviceId;
	}

	public String getOutptVendIdDeviceId() {
		return outptVendIdDeviceId;
	}

	public void setOutptVendIdDeviceId(String outptVendIdDeviceId) {
		this.outptVendIdDeviceId = outptVendIdDeviceId;
	}

	/** @return when the input device was last changed (yyyy-mm-dd hh:mm:ss), null if unknown */
	public Timestamp getInptDeviceLastUpdDate() {
		return toTimestamp(inptDeviceLastUpdDate);
	}

	public String getInptDeviceLastUpdDateStr() {
		return inptDeviceLastUpdDate;
	}

	public void setInptDeviceLastUpdDate(String inptDeviceLastUpdDate) {
		this.inptDeviceLastUpdDate = inptDeviceLastUpdDate;
	}

	/** @return when the output device was last changed (yyyy-mm-dd hh:mm:ss), null if unknown */
	public Timestamp getOutptDeviceLastUpdDate() {
		return toTimestamp(outptDeviceLastUpdDate);
	}

	public String getOutptDeviceLastUpdDateStr() {
		return outptDeviceLastUpdDate;
	}

	public void setOutptDeviceLastUpdDate(String outptDeviceLastUpdDate) {
		this.outptDeviceLastUpdDate = outptDeviceLastUpdDate;
	}

	public Boolean isActiveInputUsbFlag() {
		return activeInputUsbFlag;
	}

	public void setActiveInputUsbFlag(Boolean activeInputUsbFlag) {
		this.activeInputUsbFlag = activeInputUsbFlag;
	}

	public Boolean isActiveOutputUsbFlag() {
		return activeOutputUsbFlag;
	}

	public void setActiveOutputUsbFlag(Boolean activeOutputUsbFlag) {
		this.activeOutputUsbFlag = activeOutputUsbFlag;
	}

	public boolean isAdaCandidate() {
		return adaCandidate;
	}

	public void setAdaCandidate(boolean adaCandidate) {
		this.adaCandidate = adaCandidate;
	}

	public String getDigitalSignature() {
		return digitalSignature;
	}

	public void setDigitalSignature(String digitalSignature) {
		this.digitalSignature = digitalSignature;
	}

	public HashMap<String, String> getUnknownDigitalSignatureVals() {
		return unknownDigitalSignatureVals;
	}

	public void setUnknownDigitalSignatureVals(HashMap<String, String> unknownDigitalSignatureVals) {
		this.unknownDigitalSignatureVals = unknownDigitalSignatureVals;
	}

	public String getLocalServerMacAddress() {
		return localServerMacAddress;
	}

	public void setLocalServerMacAddress(String localServerMacAddress) {
		this.localServerMacAddress = localServerMacAddress;
	}

	public String getModeOneTestAttrId() {
		return modeOneTestAttrId;
	}

	public void setModeOneTestAttrId(String modeOneTestAttrId) {
		this.modeOneTestAttrId = modeOneTestAttrId;
	}

	public RegData.PersonName getName() {
		return name;
	}

	public void setName(RegData.PersonName name) {
		this.name = name;
	}

	public String getOriginalPkgCode() {
		return originalPkgCode;
	}

	public void setOriginalPkgCode(String originalPkgCode) {
		this.originalPkgCode = originalPkgCode;
	}

	public RegMiscProperties getRegMiscProp() {
		return regMiscProp;
	}

	public void setRegMiscProp(RegMiscProperties regMiscProp) {
		this.regMiscProp = regMiscProp;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public boolean isReplicate() {
		return replicate;
	}

	public void setReplicate(boolean replicate) {
		this.replicate = replicate;
	}

	public String getSectionInfo() {
		return sectionInfo;
	}

	public void setSectionInfo(String sectionInfo) {
		this.sectionInfo = sectionInfo;
	}

	public SessionRecordMetaData getSessionRecordMetaData() {
		return sessionRecordMetaData;
	}

	public void setSessionRecordMetaData(SessionRecordMetaData sessionRecordMetaData) {
		this.sessionRecordMetaData = sessionRecordMetaData;
	}

	public String getSubProgramCode() {
		return subProgramCode;
	}

	public void setSubProgramCode(String subProgramCode) {
		this.subProgramCode = subProgramCode;
	}

	public String getSubStatusDetails() {
		return subStatusDetails;
	}

	public void setSubStatusDetails(String subStatusDetails) {
		this.subStatusDetails = subStatusDetails;
	}

	public String getTargetSystem() {
		return targetSystem;
	}

	public void setTargetSystem(String targetSystem) {
		this.targetSystem = targetSystem;
	}

	public String getTestProgramId() {
		return testProgramId;
	}

	public void setTestProgramId(String testProgramId) {
		this.testProgramId = testProgramId;
	}

	public void setVideoInterviewStatus(int videoInterviewStatus) {
		this.videoInterviewStatus = videoInterviewStatus;
	}

	public void setLastUpdated(Timestamp lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
