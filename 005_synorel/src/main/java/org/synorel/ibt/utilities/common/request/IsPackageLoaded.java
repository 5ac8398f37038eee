package org.synorel.ibt.utilities.common.request;

/**
 * Request that asks whether a package is loaded, keyed by the package id only.
 */
public class IsPackageLoaded extends RequestBase {

    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -1810592565637234932L;

    /**
     * Creates a new IsPackageLoaded instance.
     * 
     * @param pkgId - the original identifier of the package being queried
     */
    public IsPackageLoaded(String pkgId) {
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
