/*
 * Serializable package request naming an instance, a package id, an admin code and, optionally, a
 * test set id. All are set through one of two constructors and never change afterwards, and
 * getPkgId fulfils the package request interface.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetTestConfiguration extends RequestBase implements PackageRequestIF {
    private static final long serialVersionUID = 3804357677644361706L;
    private String instance;
    private String pkgId;
    private String testSetId;
    private String adminCode;

    public GetTestConfiguration(String instance, String pkgId, String testSetId, String adminCode) {
        this.instance = instance;
        this.pkgId = pkgId;
        this.testSetId = testSetId;
        this.adminCode = adminCode;
    }

    /**
     * Leaves testSetId null, so getTestSetId returns null for requests built with this
     * constructor.
     */
    public GetTestConfiguration(String instance, String pkgId, String adminCode) {
        this.instance = instance;
        this.pkgId = pkgId;
        this.adminCode = adminCode;
    }

    public String getInstance() {
        return instance;
    }

    @Override
    public String getPkgId() {
        return pkgId;
    }

    public String getTestSetId() {
        return testSetId;
    }

    public String getAdminCode() {
        return adminCode;
    }

}
