/*
 * Pairs a package id with an admin code so the two together can serve as one map key. Two keys
 * match when both strings are equal, and their hash is built from the same two strings.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

/**
 * PackageAdminKey used to implement a MAP's key for two
 * input parameters.
 * 
 */
public class PackageAdminKey implements Serializable {

    private static final long serialVersionUID = -9140367615108134396L;
    
    private String pkgId;
    private String adminCode;
    
    public PackageAdminKey(String pkgId, String adminCode) {
        this.pkgId = pkgId;
        this.adminCode = adminCode;
    }
    
    public String getPkgId() {
        return pkgId;
    }
    
    public String getAdminCode() {
        return adminCode;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageAdminKey)) {
            return false;
        }
        PackageAdminKey c = (PackageAdminKey) obj;     
        // The other key's fields are compared against this key's, so the other key's fields must
        // be non-null.
        return c.getPkgId().equals(pkgId) && c.getAdminCode().equals(adminCode);
    }
    
    @Override
    public int hashCode() {
        // Summing the two hashes keeps equal keys on equal hashes; both fields must be non-null,
        // and since they never change after construction the hash stays stable in a map.
        return pkgId.hashCode() + adminCode.hashCode();
    }
}
