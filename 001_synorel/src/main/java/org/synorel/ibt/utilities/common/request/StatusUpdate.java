/*
 * Serializable request carrying an integer status and a substatus string for a candidate id and a
 * regSysId value, all fixed at construction. The status is stored unchecked, so any int value,
 * including zero or a negative number, passes through.
 */
package org.synorel.ibt.utilities.common.request;

public class StatusUpdate extends RequestBase {
    private static final long serialVersionUID = -6136114346568837784L;
    private String candidateId;
    private String regSysId;
    private int status;
    private String substatus;

    public StatusUpdate(String candidateId, String regSysId, int status, String substatus) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.status = status;
        this.substatus = substatus;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegistrationSystemId() {
        return regSysId;
    }

    public int getStatus() {
        return status;
    }

    public String getSubstatus() {
        return substatus;
    }
}
