package org.synorel.ibt.utilities.common.request;

/**
 * Request for UI state, keyed by the candidate id together with the registration system id.
 */
public class GetUIState extends RequestBase {

    private String candidateId;
    private String regSysId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -8036695345555003658L;

    /**
     * Creates a new GetUIState instance.
     * 
     * @param candidateId - the Candidate ID
     * @param regSysId - the registration system id
     */
    public GetUIState(String candidateId, String regSysId) {
        // Neither value is checked, and both are stored in the order they were passed.
        this.candidateId = candidateId;
        this.regSysId = regSysId;
    }

    /**
     * Returns the Candidate ID.
     * 
     * @return Candidate ID
     */
    public String getCandidateId() {
        return candidateId;
    }

    /**
     * Returns the registration system id.
     * 
     * @return registration system id
     */
    public String getRegistrationSystemId() {
        return regSysId;
    }
}
