package org.synorel.ibt.utilities.common.request;

/**
 * Request for package information identified only by the package id, with no instance. The id is
 * stored as given and is never validated.
 */
public class GetPackageInfo extends RequestBase {

    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 52686339450144117L;

    /**
     * Creates a new GetPackageInfo instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     */
    public GetPackageInfo(String pkgId) {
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
