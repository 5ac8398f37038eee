/*
 * Serializable request with the same shape as InsertAdminInfoData: a test set id and an AdminData
 * object, both fixed by the constructor and returned as stored.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;

public class UpdateAdminInfoData extends RequestBase {
    private static final long serialVersionUID = -8254156312100193621L;
    private String testSetId;
    private AdminData adminData;

    public UpdateAdminInfoData(String testSetId, AdminData adminData) {
        this.testSetId = testSetId;
        this.adminData = adminData;
    }

    public String getTestSetId() {
        return testSetId;
    }

    public AdminData getAdminData() {
        return adminData;
    }
}
