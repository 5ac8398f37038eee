package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Request to update the test config cache for one package, carrying an AdminData and sent
 * remotely.
 */
public class UpdateTestConfigCache extends RequestBase implements RemoteRequestIF {

    private String pkgId;
    private AdminData adminData;
    private URLData remoteURL;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 4272558595578049469L;

    /**
     * Creates a new UpdateTestConfigCache instance.
     * 
     * @param pkgId - the original identifier of the Package being loaded
     * @param adminData - the AdminData object
     */
    public UpdateTestConfigCache(String pkgId, AdminData adminData) {
        this.pkgId = pkgId;
        // The AdminData is kept by reference, not copied.
        this.adminData = adminData;
    }

    /**
     * Returns the original identifier of the Package being loaded.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Returns the AdminData object.
     * 
     * @return AdminData object
     */
    public AdminData getAdminData() {
        return adminData;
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
        // The remote URL is null until this setter is called, because the constructor does not set
        // it.
        this.remoteURL = remoteURL;
    }

}
