/*
 * Serializable status request holding a candidate id, a regSysId value, an integer status, a
 * substatus and a cache proxy id from the constructor. It also holds an admin code and a program
 * code that only their setters fill in.
 */
package org.synorel.ibt.utilities.common.request;

public class SetRemoteStatus extends RequestBase {
    private static final long serialVersionUID = 8328074341738776848L;
    private String candidateId;
    private String regSysId;
    private int status;
    private String substatus;
    private String cacheProxyId;
    /**
     * Backs getAdminCode and setAdminCode, whose names drop the stn prefix; it stays null until
     * setAdminCode runs.
     */
    private String stnAdminCode;
    /**
     * Also left null by the constructor until setStnProgramCode is called.
     */
    private String stnProgramCode;

    public SetRemoteStatus(String candidateId, String regSysId, int status, String subStatus, String cacheProxyId) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.status = status;
        this.substatus = subStatus;
        this.cacheProxyId = cacheProxyId;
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

    public String getSubstatus() {
        return substatus;
    }

    public String getCacheProxyId() {
        return cacheProxyId;
    }

    public String getAdminCode() {
        return stnAdminCode;
    }

    public void setAdminCode(String adminCode) {
        this.stnAdminCode = adminCode;
    }

    public String getStnProgramCode() {
        return stnProgramCode;
    }

    public void setStnProgramCode(String stnProgramCode) {
        this.stnProgramCode = stnProgramCode;
    }
}
