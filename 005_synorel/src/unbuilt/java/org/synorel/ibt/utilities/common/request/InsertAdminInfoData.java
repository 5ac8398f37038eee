package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;

/**
 * Request that wraps one AdminData for insertion. It holds a reference to the object, not a copy.
 */
public class InsertAdminInfoData extends RequestBase {

    private AdminData adminData;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -4538899074847908231L;

    /**
     * Creates a new InsertAdminInfoData instance.
     * 
     * @param adminData - the AdminData object
     */
    public InsertAdminInfoData(AdminData adminData) {
        this.adminData = adminData;
    }

    /**
     * Returns the AdminData object.
     * 
     * @return AdminData object
     */
    public AdminData getAdminData() {
        return adminData;
    }
}
