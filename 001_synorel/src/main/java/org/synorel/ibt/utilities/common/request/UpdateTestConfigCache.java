package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.utilities.common.paramdata.URLData;

/** Update Testpackage configuration data request.
 */

public class UpdateTestConfigCache extends RequestBase implements RemoteRequestIF{

    private static final long serialVersionUID = 4272558595578049469L;
    /**
     * Stored without checks, so null or empty identifiers reach the handler unchanged.
     */
    private String pkgId,testSetId;
    private AdminData adminData;
    /**
     * Stays null unless setRemoteURL is called after construction.
     */
    private URLData remoteURL;
    
    /** Constructor
     * @param pkgId
     *            Package ID
     * @param testSetId
     *            The test set ID.
     * @param adminData
     *            Admin object.
     */
    public  UpdateTestConfigCache(String pkgId, String testSetId, AdminData adminData) {
        this.pkgId        = pkgId;
        this.testSetId    = testSetId;
        this.adminData    = adminData;
    }   

    /** Constructor
     * @param pkgId
     *            Package ID
     * @param adminData
     *            Admin object.
     */
    public  UpdateTestConfigCache(String pkgId, AdminData adminData) {
        this.pkgId        = pkgId;
        this.adminData    = adminData;
    }   
    /** @return package ID */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Required by RemoteRequestIF; returns only what setRemoteURL stored.
     */
    @Override
    public URLData getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(URLData url) {
        remoteURL = url;
    }
    /**
     * @return the testSetId
     */
    public String getTestSetId() {
        return testSetId;
    }
    /**
     * @return the adminData
     */
    public AdminData getAdminData() {
        return adminData;
    }

}
