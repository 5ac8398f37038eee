package org.synorel.ibt.utilities.common.request;

/**
 * Request that checks a Surrogate Test Number username against a site code. Both values are stored
 * without checking.
 */
public class IsSTNIdSiteValid extends RequestBase {

    private String stnUsername;
    private String siteCode;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -638424682003560537L;

    /**
     * Creates a new IsSTNIdSiteValid instance.
     * 
     * @param stnUsername - the username of the Surrogate Test Number
     * @param siteCode - the site code
     */
    public IsSTNIdSiteValid(String stnUsername, String siteCode) {
        this.stnUsername = stnUsername;
        this.siteCode = siteCode;
    }

    /**
     * Returns the username of the Surrogate Test Number.
     * 
     * @return STN username
     */
    public String getStnUsername() {
        return stnUsername;
    }

    /**
     * Returns the site code.
     * 
     * @return site code
     */
    public String getSiteCode() {
        return siteCode;
    }
}
