package org.synorel.ibt.utilities.common.request;

/**
 * Request for session data, keyed only by the package id. The id is stored unchanged, with no
 * check for null.
 */
public class GetSessionData extends RequestBase {

    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -1802243889955297927L;

    /**
     * Creates a new GetSessionData instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     */
    public GetSessionData(String pkgId) {
        this.pkgId = pkgId;
    }

    /**
     * Returns the original identifier of the package being queried.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }
}
