package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds upload status info such as apptId, regSysId, result directory, status,
 * details and the timestamp.
 */

public class LSUploadStatusEvent implements Serializable{
	
	/**
	 * Static, so the logger is not part of the serialized state.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(LSUploadStatusEvent.class);

	private String apntmtId;
	private String regSysId;
	private String status;
	private String details;
	private String resultDir;
	
	private int clientVersion;
	
	private long timestamp;

	/**
	 * No-arg constructor. The fields are then filled through the setters, which do not strip the
	 * version prefix.
	 */
	public LSUploadStatusEvent(){}
	
	
	public LSUploadStatusEvent(String apntmtId, String regSysId, String resultDir, int version, 
			String status, String details ,long timestamp){
		this.apntmtId=apntmtId;
		this.regSysId=regSysId;
		this.clientVersion=version;
		
		// A null resultDir, or one without the "<version>/" prefix, is stored unchanged and logged
		// at debug level. For example, version 3 with "3/abc" stores "abc", while "4/abc" stays
		// "4/abc".
		if (resultDir!=null && resultDir.startsWith(version + "/")){
			// strip the leading "<version>/" prefix from the result directory
			this.resultDir = resultDir.substring((version + "/").length());
		}
		else{
			this.resultDir=resultDir;
			
			LOG.debug("Strange version behavior: serverVersion = {}  suppose to be the same in resultDir {}",version,resultDir); 
		}
		this.status=status;
		this.details=details;
		this.timestamp=timestamp;
	}

	/**
	 * @return the appointmentId
	 */
	public String getApntmtId() {
		return apntmtId;
	}

	/**
	 * @param apntmtId the apntmtId to set
	 */
	public void setApntmtId(String apntmtId) {
		this.apntmtId = apntmtId;
	}

	/**
	 * @return the regSysId
	 */
	public String getRegSysId() {
		return regSysId;
	}

	/**
	 * @param regSysId the regSysId to set
	 */
	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(String details) {
		this.details = details;
	}
	
	/**
	 * @return the directory
	 */
	public String getResultDir() {
		return resultDir;
	}

	/**
	 * @param resultDir the directory to set
	 */
	public void setResultDir(String resultDir) {
		this.resultDir = resultDir;
	}

		
	public int getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(int version) {
		this.clientVersion = version;
	}

	/**
	 * clientVersion does not appear in this output.
	 */
	public String toString() {
		return "LSUploadStatusEvent[apntmtId=" + apntmtId 
				+ ",regSysId=" + regSysId
				+ ",resultDir=" + resultDir
				+ ",status=" + status 
				+ ",details=" + details 
				+ ",timestamp=" + timestamp + "]";
	}

}
