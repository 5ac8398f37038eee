package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;

/**
 * Request to load a package described by one PackageAdminData. The object is held by reference,
 * not copied.
 */
public class LoadPackage extends RequestBase {

    private PackageAdminData pkgAdminData;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 5125548381724518080L;

    /**
     * Creates a new LoadPackage instance.
     * 
     * @param pkgAdminData - a PackageAdminData object
     */
    public LoadPackage(PackageAdminData pkgAdminData) {
        this.pkgAdminData = pkgAdminData;
    }

    /**
     * Returns the PackageAdminData object.
     * 
     * @return PackageAdminData
     */
    public PackageAdminData getPackageAdminData() {
        return pkgAdminData;
    }
}
