/*
 * Serializable request carrying package admin data and an optional status URL.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

public class LoadPackage extends RequestBase {
    private static final long serialVersionUID = 5125548381724518080L;
    private PackageAdminData pkgAdminData;
    /**
     * The constructor does not set this, so it stays null unless setStatusURL is called before the
     * request is used.
     */
    private String statusURL;

    public LoadPackage(PackageAdminData pkgAdminData) {
        this.pkgAdminData = pkgAdminData;
    }

    public PackageAdminData getPackageAdminData() {
        return pkgAdminData;
    }

    public String getStatusURL() {
        return statusURL;
    }

    public void setStatusURL(String statusURL) {
        this.statusURL = statusURL;
    }
}
