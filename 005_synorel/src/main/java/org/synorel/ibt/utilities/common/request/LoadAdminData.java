package org.synorel.ibt.utilities.common.request;

import java.util.List;

/**
 * Request to load admin data for the admin codes in a list, within one package.
 */
public class LoadAdminData extends RequestBase {

    private List<String> adminList;
    private String pkgId;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 5417969652454481704L;

    /**
     * Creates a new LoadAdminData instance.
     * 
     * @param adminList - the list of admins
     * @param pkgId - the original identifier of the Package
     */
    public LoadAdminData(List<String> adminList, String pkgId) {
        // The list is kept by reference, not copied. A null or empty list is passed on unchanged.
        this.adminList = adminList;
        this.pkgId = pkgId;
    }

    /**
     * Returns the list of admins.
     * 
     * @return admin code list
     */
    public List<String> getAdminCodeList() {
        return adminList;
    }

    /**
     * Returns the original identifier of the Package.
     * 
     * @return package id
     */
    public String getPkgId() {
        return pkgId;
    }
}
