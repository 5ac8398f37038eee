package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

/**
 * Request for the test configuration of one package and admin code within an instance.
 */
public class GetTestConfiguration extends RequestBase implements PackageRequestIF {

    private String instance;
    private String pkgId;
    private String adminCode;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 3804357677644361706L;

    /**
     * Creates a new GetTestConfiguration instance.
     * 
     * @param instance - instance name
     * @param pkgId - package identifier
     * @param adminCode - admin name
     */
    public GetTestConfiguration(String instance, String pkgId, String adminCode) {
        // All three values are stored as given. None has a setter, so the request cannot change
        // after it is built.
        this.instance = instance;
        this.pkgId = pkgId;
        this.adminCode = adminCode;
    }

    /**
     * Returns the instance name.
     * 
     * @return instance
     */
    public String getInstance() {
        return instance;
    }

    /**
     * Returns the package identifier.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * Returns the admin name.
     * 
     * @return admin code
     */
    public String getAdminCode() {
        return adminCode;
    }
}
