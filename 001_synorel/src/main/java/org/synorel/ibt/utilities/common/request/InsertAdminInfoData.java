/*
 * Serializable request pairing a test set id with an AdminData object. Both are set in the
 * constructor, and the object reference is held as given, not copied.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;

public class InsertAdminInfoData extends RequestBase {
    private static final long serialVersionUID = 2745940172135583322L;
    private String testSetId;
    private AdminData adminData;

    public InsertAdminInfoData(String testSetId, AdminData adminData) {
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
