/*
 * Holds a candidate id and a regSysId value, both set once in the constructor;
 * getRegistrationSystemId is the getter for the regSysId value.
 */
package org.synorel.ibt.utilities.common.request;

public class GetUpdatedTestState extends RequestBase {
    private static final long serialVersionUID = -9200022939076625394L;
    private String candidateId;
    private String regSysId;

    public GetUpdatedTestState(String candidateId, String regSysId) {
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
