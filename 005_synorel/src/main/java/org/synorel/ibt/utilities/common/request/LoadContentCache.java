package org.synorel.ibt.utilities.common.request;

/**
 * Request to load the content cache of one package, keyed by the package id.
 */
public class LoadContentCache extends RequestBase {

    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 5025466693611338972L;

    /**
     * Creates a new LoadContentCache instance.
     * 
     * @param pkgId - the original identifier of the package being loaded
     */
    public LoadContentCache(String pkgId) {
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
