package org.synorel.ibt.utilities.common.request;

/**
 * Request for a profile, keyed by the Surrogate Test Number username. The username is stored as
 * given.
 */
public class GetTCAProfile extends RequestBase {

    private String stnUsername;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -6025662880180299982L;

    /**
     * Creates a new GetTCAProfile instance.
     * 
     * @param stnUsername - the username of the Surrogate Test Number
     */
    public GetTCAProfile(String stnUsername) {
        this.stnUsername = stnUsername;
    }

    /**
     * Returns the username of the Surrogate Test Number.
     * 
     * @return STN username
     */
    public String getStnUsername() {
        return stnUsername;
    }
}
