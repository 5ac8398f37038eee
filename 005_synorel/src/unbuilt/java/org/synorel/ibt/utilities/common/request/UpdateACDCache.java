package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Request to update the ACD cache for one package and admin code, to be sent to a remote server.
 */
public class UpdateACDCache extends RequestBase implements RemoteRequestIF {

    private String pkgId;
    private String adminCode;
    private int acdVersion;
    private String acdData;
    private URLData remoteURL;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -6021983550551134784L;

    /**
     * Creates a new UpdateACDCache instance.
     * 
     * @param pkgId - the original identifier of the package
     * @param adminCode - admin code
     * @param acdVersion - the version
     * @param acdData - the gzipped and base64 ACDData
     */
    public UpdateACDCache(String pkgId, String adminCode, int acdVersion, String acdData) {
        this.pkgId = pkgId;
        this.adminCode = adminCode;
        this.acdVersion = acdVersion;
        // The data is stored as a string exactly as passed. No gzip or base64 check or decoding
        // happens here.
        this.acdData = acdData;
    }

    /**
     * Returns the original identifier of the package.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Returns the admin code.
     * 
     * @return admin code
     */
    public String getAdminCode() {
        return adminCode;
    }

    /**
     * Returns the ACD version.
     * 
     * @return ACD version
     */
    public int getAcdVersion() {
        // The version is a primitive int, so it can never be null, and any value passes through.
        return acdVersion;
    }

    /**
     * Returns the gzipped and base64 encoded ACDData.
     * 
     * @return ACD data
     */
    public String getAcdData() {
        return acdData;
    }

    /**
     * Returns the URLData object for ApplicationServer.
     * 
     * @return URLData object
     */
    public URLData getRemoteURL() {
        return remoteURL;
    }

    /**
     * Sets the URLData object for ApplicationServer.
     * 
     * @param remoteURL
     */
    public void setRemoteURL(URLData remoteURL) {
        // The remote URL is not set by the constructor, so it is null until this setter is called.
        this.remoteURL = remoteURL;
    }

}
