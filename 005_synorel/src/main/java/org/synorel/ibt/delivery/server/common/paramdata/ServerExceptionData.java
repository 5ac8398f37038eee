package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * ServerExceptionData is the data item describing a server exception
 *
 */
public class ServerExceptionData implements Serializable {
	private static final long serialVersionUID = -3719184874591934580L;
	private String candidateId;
	private String regSysId;
	private String pkgId;
	private Timestamp timestamp;
	private String prometricId;
	private String testCenter;
	private String labCode;
	private String seatCode;
	private String instanceName;
	private int currItemIndex;
	private int status;
	private int resetStatus;
	private int setStatusRetryCount;
	private String testStateMode;
	private String exceptionText;
	private int exceptionIndex;
	
	/**
	 * Constructor.
	 * @param candidateId
	 * @param regSysId
	 * @param pkgId
	 */
	public ServerExceptionData(String candidateId, String regSysId, String pkgId) {
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.pkgId = pkgId;
		
		// The timestamp records when this object was built, not when the exception happened,
		// unless setTimestamp replaces it.
		this.timestamp = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * @return the candidateId
	 */
	public String getCandidateId() {
		return candidateId;
	}

	/**
	 * @return the regSysId
	 */
	public String getRegistrationSystemId() {
		return regSysId;
	}

	/**
	 * @return the pkgId
	 */
	public String getPkgId() {
		return pkgId;
	}

	/**
	 * @return the timestamp
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the prometricId
	 */
	public String getPrometricId() {
		return prometricId;
	}

	/**
	 * @param prometricId the prometricId to set
	 */
	public void setPrometricId(String prometricId) {
		this.prometricId = prometricId;
	}

	/**
	 * @return the testCenter
	 */
	public String getTestCenter() {
		return testCenter;
	}

	/**
	 * @param testCenter the testCenter to set
	 */
	public void setTestCenter(String testCenter) {
		this.testCenter = testCenter;
	}

	/**
	 * @return the labCode
	 */
	public String getLabCode() {
		return labCode;
	}

	/**
	 * @param labCode the labCode to set
	 */
	public void setLabCode(String labCode) {
		this.labCode = labCode;
	}

	/**
	 * @return the seatCode
	 */
	public String getSeatCode() {
		return seatCode;
	}

	/**
	 * @param seatCode the seatCode to set
	 */
	public void setSeatCode(String seatCode) {
		this.seatCode = seatCode;
	}

	/**
	 * @return the instanceName
	 */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * @param instanceName the instanceName to set
	 */
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	/**
	 * @return the currItemIndex
	 */
	public int getCurrItemIndex() {
		return currItemIndex;
	}

	/**
	 * @param currItemIndex the currItemIndex to set
	 */
	public void setCurrItemIndex(int currItemIndex) {
		this.currItemIndex = currItemIndex;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the resetStatus
	 */
	public int getResetStatus() {
		return resetStatus;
	}

	/**
	 * @param resetStatus the resetStatus to set
	 */
	public void setResetStatus(int resetStatus) {
		this.resetStatus = resetStatus;
	}

	/**
	 * @return the setStatusRetryCount
	 */
	public int getSetStatusRetryCount() {
		return setStatusRetryCount;
	}

	/**
	 * Increments the setStatusRetryCount.
	 */
	public void incSetStatusRetryCount() {
		// The count starts at zero and only grows; nothing here resets it.
		this.setStatusRetryCount++;
	}

	/**
	 * @return the testStateMode
	 */
	public String getTestStateMode() {
		return testStateMode;
	}

	/**
	 * @param testStateMode the testStateMode to set
	 */
	public void setTestStateMode(String testStateMode) {
		this.testStateMode = testStateMode;
	}

	/**
	 * @return the exceptionText
	 */
	public String getExceptionText() {
		return exceptionText;
	}

	/**
	 * @param exceptionText the exceptionText to set
	 */
	public void setExceptionText(String exceptionText) {
		this.exceptionText = exceptionText;
	}
	
	/**
	 * @return the exceptionIndex
	 */
	public int getExceptionIndex() {
		return this.exceptionIndex;
	}
	
	/**
	 * @param exceptionIndex the exceptionIndex to set
	 */
	public void setExceptionIndex(int exceptionIndex) {
		this.exceptionIndex = exceptionIndex;
	}

	/**
	 * Returns the key field value.
	 * @param key the field name
	 * @return the field value corresponding to the key
	 */
	public Object getKeyField(String key) {
		// key must not be null. An unknown key returns null, which looks the same as a known key
		// whose field is unset.
		if (key.equals("AppointmentId")) {
			// The "AppointmentId" key is served by the candidate id field.
			return candidateId;
		} else if (key.equals("Package")) {
			return pkgId;
		} else if (key.equals("Timestamp")) {
			return timestamp;
		} else if (key.equals("PrometricId")) {
			return prometricId;
		} else if (key.equals("TestCenter")) {
			return testCenter;
		} else if (key.equals("Instance")) {
			return instanceName;
		} else if (key.equals("Status")) {
			// A nonzero reset status takes precedence over the status, so zero counts as no reset.
			if (resetStatus != 0) {
				return new Integer(resetStatus);
			} else {
				return new Integer(status);
			}
		} else if (key.equals("RetryCount")) {
			return new Integer(setStatusRetryCount);
		} else if (key.equals("Mode")) {
			return testStateMode;
		}
		return null;
	}
}
