/*
 * Serializable request pairing a candidate id with a regSysId value, both fixed at construction;
 * the regSysId value is read through getRegistrationSystemId.
 */
package org.synorel.ibt.utilities.common.request;

public class GetUpdatedCacheList extends RequestBase {
    private static final long serialVersionUID = -8697749718351345804L;
    private String candidateId;
    private String regSysId;

    public GetUpdatedCacheList(String candidateId, String regSysId) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getRegistrationSystemId() {
        return regSysId;
    }
}
