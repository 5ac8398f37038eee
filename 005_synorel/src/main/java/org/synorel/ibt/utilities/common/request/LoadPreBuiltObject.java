package org.synorel.ibt.utilities.common.request;

/**
 * Request to load the prebuilt objects of one package, keyed by the package id.
 */
public class LoadPreBuiltObject extends RequestBase {

    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -1350407021332323214L;

    /**
     * Creates a new LoadPreBuiltObject instance.
     * 
     * @param pkgId - the original identifier of the package being loaded
     */
    public LoadPreBuiltObject(String pkgId) {
        this.pkgId = pkgId;
    }

    /**
     * Returns the original identifier of the package being loaded.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }
}
