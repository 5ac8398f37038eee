package org.synorel.ibt.utilities.common.request;

/**
 * Request to load the MD5 checksum data of one package's content, keyed by the package id.
 */
public class LoadContentMd5Checksum extends RequestBase {

    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -1005890723099552207L;

    /**
     * Creates a new LoadContentMd5Checksum instance.
     * 
     * @param pkgId - the original identifier of the package being loaded
     */
    public LoadContentMd5Checksum(String pkgId) {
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
