package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;

/**
 * Request that wraps one AdminData for update. It holds a reference to the object, not a copy.
 */
public class UpdateAdminInfoData extends RequestBase {

    private AdminData adminData;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -8254156312100193621L;

    /**
     * Creates a new UpdateAdminInfoData instance.
     * 
     * @param adminData - the AdminData object
     */
    public UpdateAdminInfoData(AdminData adminData) {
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
