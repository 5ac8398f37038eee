package org.synorel.ibt.delivery.common.componentdata;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A change of the status of an appointment, to be recorded by the server: the appointment, its
 * new status code and sub-status, and where and when the change happened.
 */
public class StatusUpdateData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String candidateId;
    private String regSysId;
    private int status;
    private String subStatus;
    private String subStatusDetail;
    private int testModeCode;
    private Timestamp timestamp;
    /** Whether the change is also added to the status history; true unless set otherwise. */
    private boolean addHistory = true;
    private String instanceName;
    private String siteCode;
    private String labCode;
    private String seatCode;
    private String macAddress;

    public StatusUpdateData(String candidateId, String regSysId, int status) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.status = status;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public int getStatus() {
        return status;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getSubStatusDetail() {
        return subStatusDetail;
    }

    public void setSubStatusDetail(String subStatusDetail) {
        this.subStatusDetail = subStatusDetail;
    }

    public int getTestModeCode() {
        return testModeCode;
    }

    public void setTestModeCode(int testModeCode) {
        this.testModeCode = testModeCode;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isAddHistory() {
        return addHistory;
    }

    public void setAddHistory(boolean addHistory) {
        this.addHistory = addHistory;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getLabCode() {
        return labCode;
    }

    public void setLabCode(String labCode) {
        this.labCode = labCode;
    }

    public String getSeatCode() {
        return seatCode;
    }

    public void setSeatCode(String seatCode) {
        this.seatCode = seatCode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        return "StatusUpdateData [candidateId=" + candidateId + ", regSysId=" + regSysId + ", status=" + status
                + ", subStatus=" + subStatus + ", testModeCode=" + testModeCode + ", timestamp=" + timestamp + "]";
    }

    /** The digital signature of the station. */
    private String digitalSignature;

    public String getDigitalSignature() {
        return digitalSignature;
    }

    public void setDigitalSignature(String digitalSignature) {
        this.digitalSignature = digitalSignature;
    }
}
