/*
 * Serializable request holding a candidate id and a regSysId value, both set once. The regSysId
 * value is read through getRegistrationSystemId rather than a getter named after its field.
 */
package org.synorel.ibt.utilities.common.request;

public class GetScores extends RequestBase{
    private static final long serialVersionUID = -2242042862148990523L;
    private String candidateId;
    private String regSysId;

    public GetScores(String candidateId, String regSysId) {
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
