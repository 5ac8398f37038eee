/*
 * Serializable package request naming an instance, a package id, an admin code and a list of score
 * versions, with an optional test set id. Three constructors fill these in, and only the
 * five-argument one sets the test set id, so the other two leave it null.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.PackageRequestIF;

public class GetScoreConfig extends RequestBase implements PackageRequestIF {
    private String instance;
    private String pkgId;
    private String testSetId;
    private String adminCode;
    private List<String> scoreVersions;
    private static final long serialVersionUID = -2258862417198937327L;

    public GetScoreConfig(String instance, String pkgId, String testSetId, String adminCode,
                          List<String> scoreVersions) {
        this.instance = instance;
        this.pkgId = pkgId;
        this.testSetId = testSetId;
        this.adminCode = adminCode;
        this.scoreVersions = scoreVersions;
    }

    /**
     * Wraps the single score version in a new one-element list, so getScoreVersions returns a list
     * of size one. A literal null as the last argument is ambiguous against the list overload,
     * because neither parameter type is more specific than the other.
     */
    public GetScoreConfig(String instance, String pkgId, String adminCode, String scoreVersion) {
        this.instance = instance;
        this.pkgId = pkgId;
        this.adminCode = adminCode;
        scoreVersions = new ArrayList<String>();
        scoreVersions.add(scoreVersion);
    }

    public GetScoreConfig(String instance, String pkgId, String adminCode,
                          List<String> scoreVersions) {
        this.instance = instance;
        this.pkgId = pkgId;
        this.adminCode = adminCode;
        this.scoreVersions = scoreVersions;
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

    public List<String> getScoreVersions() {
        return scoreVersions;
    }
}
