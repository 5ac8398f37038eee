package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Serializable record of a test instance's status, appointment, seat and device details. Device
 * update dates are stored as text and parsed on read.
 */
public class InstanceRecordData implements Serializable{

	private static final long serialVersionUID = -9000917413925608311L;
	private String candidateId;
	private String regSysId;
	private int sequenceNum;
	private Timestamp timestamp;
	private String instanceName;
	private int testMode;
	private int statusCode;
	/**
	 * Starts empty rather than null; setSubStatusCode ignores null, so the field never becomes
	 * null through the constructors or setter.
	 */
	private String subStatusCode = "";
	/**
	 * -1 means no restart reason. The text lookup returns "" for it.
	 */
	private int restartReason = -1;
	
	private String prometricAppointId;
	private String testCenterCode;
	private String testCenterLabCode;
	private String testCenterSeatCode;
	private String digitalSignature;
	
	private String defaultAudioOutputDevice;
	private String defaultAudioInputDevice;
	private String inptVendIdDeviceId;
	private String outptVendIdDeviceId;	
	private String defaultVideoInputDevice;
	private Boolean activeInputUsbFlag;
	private Boolean activeOutputUsbFlag;
	private String inptDeviceLastUpdDate;
	private String outptDeviceLastUpdDate;
	/**
	 * Shared static SimpleDateFormat. SimpleDateFormat is not thread-safe, so parseTimestamp
	 * synchronizes on this one instance while parsing. Pattern example: "03/07/2015
	 * 02:05:09 PM" uses a 12-hour clock with an AM/PM marker.
	 */
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	
	private String apNo;
	private String sectionInfo;
	private String subStatusDetails;

	public InstanceRecordData(String candidateId, String regSysId, String instanceName, int testMode, int statusCode, String subStatusCode) {
		 this.candidateId = candidateId;
		 this.regSysId = regSysId;
		 this.instanceName = instanceName;
		 this.testMode = testMode;
		 this.statusCode = statusCode;
		 
		 // Goes through the setter so apostrophe stripping and the 255-character cap also apply to
		 // constructor input.
		 setSubStatusCode(subStatusCode);
	}
	
	public InstanceRecordData(String candidateId, String regSysId, int sequenceNum, Timestamp timestamp, 
							  String instanceName, int testMode, int statusCode, 
							  String subStatusCode, int restartReason) {
		 // Delegates first so sub-status cleaning happens. The extra fields are then set directly
		 // with no validation.
		 this(candidateId, regSysId, instanceName, testMode, statusCode, subStatusCode);
		 this.sequenceNum = sequenceNum;
		 this.timestamp = timestamp;
		 this.restartReason = restartReason;
	}
	
	/**
	 * @return Returns the candidateId.
	 */
	public String getCandidateId() {
		return candidateId;
	}

	/**
	 * @param candidateId The candidateId to set.
	 */
	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}
	
	/**
	 * @return Returns the regSysId.
	 */
	public String getRegistrationSystemId() {
		return regSysId;
	}

	/**
	 * @return Returns the instanceName.
	 */
	public String getInstanceName() {
		return instanceName;
	}
	
	/**
	 * @return Returns the sequenceNum.
	 */
	public int getSeqenceNum() {
		return sequenceNum;
	}

	/**
	 * @param sequenceNum The sequenceNum to set.
	 */
	public void setSeqenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	/**
	 * @return Returns the timestamp.
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}
	

	/**
	 * @param timestamp The timestamp to set.
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * @return Returns the testMode.
	 */
	public int getTestMode() {
		return testMode;
	}
	
	/**
	 * @return Returns the testMode as text.
	 */
	public String getTestModeText() {

		// Codes 14 and 15 and any unlisted value fall through to an empty string.
		switch (testMode) {
	
			case 1:
				return "Registration";       	
			case 2:
				return "TSO";
			case 3:
				return "CMP";
			case 4:
				return "LRC";
			case 5:
				return "XML Thread";
			case 6:
				return "XML Servlet";
			case 7:
				return "Test Utility";
			case 8:
				return "Test Builder";
			case 9:
				return "Server Startup";
			case 10:
				return "CF";
			case 11:
				return "Master";
			case 12:
				return "Cache Proxy";
			case 13:
				return "Help Desk";						
			case 16:
				return "XML Lam Rdr";
			case 17:
				return "XML Lam Gen";
			default:
				return "";
		}
	}			
	
	/**
	 * @return Returns the statusCode.
	 */
	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * @return Returns the restartReason.
	 */
	public int getRestartReason() {
		return restartReason;
	}
	
	/**
	 * This gets the restart reason as text.
	 * 
	 * @return the restart reason text, or an empty string if unknown
	 */
	public String getRestartReasonText() {

		// Covers 0 to 4. The default -1 or any other value gives an empty string.
		switch (restartReason) {

		case 0:
			return "System Failure";
		case 1:
			return "Examinee Quit";
		case 2:
			return "Supervisor Terminated";
		case 3:
	  		return "Fatal Error";
		case 4:
			return "Multi-Day Test";
		default:
			return "";
		}
	}

	/**
	 * @return Returns the subStatusCode.
	 */
	public String getSubStatusCode() {
		return subStatusCode;
	}

	/**
	 * @param subStatusCode The subStatusCode to set.
	 */
	public void setSubStatusCode(String subStatusCode) {
		
		// A null argument is ignored and the previous value kept.
		if (subStatusCode != null) {
		
			// Removes every apostrophe: "can't 'x'" becomes "cant x". Tokenizing on the apostrophe
			// drops empty pieces, so runs of apostrophes vanish entirely.
			if(subStatusCode.indexOf("'") >= 0) {
				
				// there is an apostrophe in text, strip all apostrophes
				StringTokenizer st = new StringTokenizer(subStatusCode,"'");
				subStatusCode = "";
				
				while(st.hasMoreTokens()) {
					subStatusCode += st.nextToken();
				}
			}	// end if apostrophe in substatuscode

			// Truncation happens after stripping, so the 255 limit counts characters left once
			// apostrophes are removed.
			if (subStatusCode.length() > 255) {
				subStatusCode = subStatusCode.substring(0,255);
			}
			
			this.subStatusCode = subStatusCode;
		}
	}

	/**
	 * This sets the restartReason from the appointment status.
	 * 
	 * @param appointData The appointment data to derive the restartReason from.
	 */
	public void setRestartReason(TestAppointmentData appointData) {
		
		// Acts only when this record's statusCode is 20 and appointData is non-null. Any other
		// appointment status leaves restartReason unchanged.
		if (appointData != null && this.statusCode == 20) {

			int status = appointData.getStatusCode();
			
			// Status 33 maps by sub-status: "Client Failed" gives 3, "Exit On Confirmation" leaves
			// the value alone, and anything else (including null) gives 0. Status 32 gives 1 and
			// 31 gives 2.
			if (status == 33) {
				String subStatus = appointData.getSubStatus();
				
				if (subStatus != null && subStatus.equals("Client Failed")) {
					 this.restartReason = 3;
				} 
				else if (subStatus != null && subStatus.equals("Exit On Confirmation")) {
					 // restart reason is left unchanged
				}
				else {
					this.restartReason = 0;
				}
			
			}
			else if(status == 32) {
				this.restartReason = 1;
			}
			else if(status == 31) {
				this.restartReason = 2;
			}
		}		
	}	

	/**
	 * @return the prometricAppointId
	 */
	public String getPrometricAppointId() {
		return prometricAppointId;
	}

	/**
	 * @param prometricAppointId the prometricAppointId to set
	 */
	public void setPrometricAppointId(String prometricAppointId) {
		this.prometricAppointId = prometricAppointId;
	}

	/**
	 * @return the testCenterCode
	 */
	public String getTestCenterCode() {
		return testCenterCode;
	}

	/**
	 * @param testCenterCode the testCenterCode to set
	 */
	public void setTestCenterCode(String testCenterCode) {
		this.testCenterCode = testCenterCode;
	}

	/**
	 * @return the testCenterLabCode
	 */
	public String getTestCenterLabCode() {
		return testCenterLabCode;
	}

	/**
	 * @param testCenterLabCode the testCenterLabCode to set
	 */
	public void setTestCenterLabCode(String testCenterLabCode) {
		this.testCenterLabCode = testCenterLabCode;
	}

	/**
	 * @return the testCenterSeatCode
	 */
	public String getTestCenterSeatCode() {
		return testCenterSeatCode;
	}

	/**
	 * @param testCenterSeatCode the testCenterSeatCode to set
	 */
	public void setTestCenterSeatCode(String testCenterSeatCode) {
		this.testCenterSeatCode = testCenterSeatCode;
	}
	
		/**
	 * @return the digitalSignature
	 */
	public String getDigitalSignature() {
		return digitalSignature;
	}
	
	/**
	 * @param digitalSignature the digitalSignature to set
	 */
	public void setDigitalSignature(String digitalSignature) {
		this.digitalSignature = digitalSignature;
	}

	/**
	 * @param defaultAudioOutputDevice the defaultAudioOutputDevice to set
	 */
	public void setDefaultAudioOutputDevice(String defaultAudioOutputDevice) {
		this.defaultAudioOutputDevice = defaultAudioOutputDevice;
	}

	/**
	 * @param defaultAudioInputDevice the defaultAudioInputDevice to set
	 */
	public void setDefaultAudioInputDevice(String defaultAudioInputDevice) {
		this.defaultAudioInputDevice = defaultAudioInputDevice;
	}

	/**
	 * @return the defaultAudioInputDevice
	 */
	public String getDefaultAudioInputDevice() {
		return defaultAudioInputDevice;
	}

	/**
	 * @return the defaultAudioOutputDevice
	 */
	public String getDefaultAudioOutputDevice() {
		return defaultAudioOutputDevice;
	}
	
	/**
	 * @return the inptVendIdDeviceId
	 */
	public String getInptVendIdDeviceId() {
		return inptVendIdDeviceId;
	}

	/**
	 * @param inptVendIdDeviceId the inptVendIdDeviceId to set
	 */
	public void setInptVendIdDeviceId(String inptVendIdDeviceId) {
		this.inptVendIdDeviceId = inptVendIdDeviceId;
	}

	/**
	 * @return the outptVendIdDeviceId
	 */
	public String getOutptVendIdDeviceId() {
		return outptVendIdDeviceId;
	}

	/**
	 * @param outptVendIdDeviceId the outptVendIdDeviceId to set
	 */
	public void setOutptVendIdDeviceId(String outptVendIdDeviceId) {
		this.outptVendIdDeviceId = outptVendIdDeviceId;
	}

	/**
	 * @return the defaultVideoInputDevice
	 */
	public String getDefaultVideoInputDevice() {
		return defaultVideoInputDevice;
	}

	/**
	 * @param defaultVideoInputDevice the defaultVideoInputDevice to set
	 */
	public void setDefaultVideoInputDevice(String defaultVideoInputDevice) {
		this.defaultVideoInputDevice = defaultVideoInputDevice;
	}
	
	/**
	 * @return the activeInputUsbFlag
	 */
	public Boolean isActiveInputUsbFlag() {
		// Returns the Boolean as stored, so it may be null. Unboxing it directly can throw.
		return activeInputUsbFlag;
	}

	/**
	 * @param activeInputUsbFlag the activeInputUsbFlag to set
	 */
	public void setActiveInputUsbFlag(Boolean activeInputUsbFlag) {
		this.activeInputUsbFlag = activeInputUsbFlag;
	}
	
	/**
	 * @return the activeOutputUsbFlag
	 */
	public Boolean isActiveOutputUsbFlag() {
		return activeOutputUsbFlag;
	}

	/**
	 * @param activeOutputUsbFlag the activeOutputUsbFlag to set
	 */
	public void setActiveOutputUsbFlag(Boolean activeOutputUsbFlag) {
		this.activeOutputUsbFlag = activeOutputUsbFlag;
	}

	/**
	 * @return the inptDeviceLastUpdDate
	 */
	public Timestamp getInptDeviceLastUpdDate() {
		// Parsed on each call from the stored string. Null, blank or unparseable text yields null.
		return parseTimestamp(inptDeviceLastUpdDate);
	}

	/**
	 * @param inptDeviceLastUpdDate the inptDeviceLastUpdDate to set
	 */
	public void setInptDeviceLastUpdDate(String inptDeviceLastUpdDate) {		
		this.inptDeviceLastUpdDate = inptDeviceLastUpdDate;
	}

	/**
	 * @return the outptDeviceLastUpdDate
	 */
	public Timestamp getOutptDeviceLastUpdDate() {
		return parseTimestamp(outptDeviceLastUpdDate);
	}

	/**
	 * @param outptDeviceLastUpdDate the outptDeviceLastUpdDate to set
	 */
	public void setOutptDeviceLastUpdDate(String outptDeviceLastUpdDate) {
		this.outptDeviceLastUpdDate = outptDeviceLastUpdDate;
	}

	/**
	 * Returns null for null, blank or unparseable input and never throws ParseException. The
	 * format parse is lenient by default, so out-of-range fields such as month 13 roll over rather
	 * than fail.
	 */
	private static Timestamp parseTimestamp(String dateAsString) {
		Timestamp timestamp = null;

		if (dateAsString != null && ! dateAsString.trim().isEmpty()) {			
			try {
				Date date;
				synchronized (dateFormater) {
					date = dateFormater.parse(dateAsString);
				}
				timestamp = new Timestamp(date.getTime());
			} catch (ParseException e) {
				// an unparseable date yields null
			}
		}

		return timestamp;
	}

	/**
	 * @return the apNo
	 */
	public String getApNo() {
		return apNo;
	}

	/**
	 * @param apNo the apNo to set
	 */
	public void setApNo(String apNo) {
		this.apNo = apNo;
	}

	/**
	 * @return the sectionInfo
	 */
	public String getSectionInfo() {
		return sectionInfo;
	}

	/**
	 * @param sectionInfo the sectionInfo to set
	 */
	public void setSectionInfo(String sectionInfo) {
		this.sectionInfo = sectionInfo;
	}	
	
	/**
	 * @return the subStatusDetails
	 */
	public String getSubStatusDetails() {
		return subStatusDetails;
	}

	/**
	 * @param subStatusDetails the subStatusDetails to set
	 */
	public void setSubStatusDetails(String subStatusDetails) {
		this.subStatusDetails = subStatusDetails;
	}
}
