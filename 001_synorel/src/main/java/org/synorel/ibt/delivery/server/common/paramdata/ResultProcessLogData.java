/*
 * Serializable record of one result-processing entry for a candidate and a registration system.
 * The constructor sets the identifying values, status, timestamp and result directory. Sequence,
 * status text, test status, message and log are filled in later through setters. The string
 * constants are distinct status codes from "1" to "8", and the status field is stored exactly as
 * given, with no check against them.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

public class ResultProcessLogData implements Serializable {
    public static final String UPLOADING = "1";
    public static final String COMPLETED = "2";
    public static final String DUPLICATE = "3";
    public static final String PROCESSED = "4";
    public static final String PROCESS_ERROR = "5";
    public static final String UPLOAD_ERROR = "6";
    public static final String COMPLETED_AFTER_XML = "7";
    public static final String DUPLICATE_UNRESOLVABLE = "8";

    private static final long serialVersionUID = -6998805186763970909L;

    private String candidateId;
    private String regSysId;
    /**
     * The constructor does not set this, so it stays 0 until setSequence is called.
     */
    private int sequence;
    private int systemVersion;
    private String status;
    private String statusText;
    private String testStatus;
    private Timestamp updateTimestamp;
    private String resultDir;
    /**
     * Message and log start as empty strings rather than null, so a fresh record returns empty
     * text for both.
     */
    private String message = "";
    private String log = "";

    public ResultProcessLogData(String candidateId, String regSysId, int systemVersion, String status, Timestamp updateTimestamp,
            String resultDir) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.systemVersion = systemVersion;
        this.status = status;
        this.updateTimestamp = updateTimestamp;
        this.resultDir = resultDir;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSystemVersion() {
        return systemVersion;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public Timestamp getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getResultDirectory() {
        return resultDir;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Caps the stored message at 500 characters: a 620-character message keeps only its first
        // 500, and null is stored as null.
        if (message != null && message.length() > 500)
            message = message.substring(0, 500);
        this.message = message;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
