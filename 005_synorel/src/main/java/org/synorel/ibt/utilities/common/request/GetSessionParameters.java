package org.synorel.ibt.utilities.common.request;

/**
 * Request for session parameters, keyed only by the package id. The id is stored unchanged, with
 * no check for null.
 */
public class GetSessionParameters extends RequestBase {

    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 4375335899642309900L;

    /**
     * Creates a new GetSessionParameters instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     */
    public GetSessionParameters(String pkgId) {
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
