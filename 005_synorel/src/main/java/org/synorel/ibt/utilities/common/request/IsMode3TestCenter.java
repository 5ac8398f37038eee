package org.synorel.ibt.utilities.common.request;

/**
 * Request that asks about one site, identified by its site code.
 */
public class IsMode3TestCenter extends RequestBase {

    private String siteCode;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 5876726038446590800L;

    /**
     * Creates a new IsMode3TestCenter instance.
     * 
     * @param siteCode - the site code
     */
    public IsMode3TestCenter(String siteCode) {
        this.siteCode = siteCode;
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
