/*
 * Key made of a package id, a test set id and an admin code, fixed at construction since there are
 * no setters. Both equals and hashCode use all three parts, so the key can be used in a hash map
 * or set.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

/**
 * PackageAdminKey combines the package id, the test set id and the admin code
 *
 */
public class PackageAdminKey implements Serializable
{
    private static final long serialVersionUID = -9140367615108134396L;
    private String pkgId;
    private String testSetId;
    private String adminCode;
    
    /**
     * All three values must be non-null, since equals and hashCode dereference each one.
     */
    public PackageAdminKey(String pkgId, String testSetId, String adminCode)
    {
        this.pkgId = pkgId;
        this.testSetId = testSetId;
        this.adminCode = adminCode;
    }
    
    public String getPkgId()
    {
        return pkgId;
    }
    
    public String getTestSetId()
    {
        return testSetId;
    }
    
    public String getAdminCode()
    {
        return adminCode;
    }
    
    public boolean equals(Object obj) 
    {
        if (!(obj instanceof PackageAdminKey))
        {
            return false;
        }
        
        PackageAdminKey key = (PackageAdminKey) obj;
        return key.getPkgId().equals(pkgId) && key.getTestSetId().equals(testSetId) && 
               key.getAdminCode().equals(adminCode);
    }
    
    public int hashCode()
    {
        // Summing the three hashes keeps this consistent with equals; swapping the strings between
        // fields yields the same sum.
        return pkgId.hashCode() + testSetId.hashCode() + adminCode.hashCode();
    }
}
