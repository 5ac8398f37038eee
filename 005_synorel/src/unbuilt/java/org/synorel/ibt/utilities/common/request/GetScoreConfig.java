package org.synorel.ibt.utilities.common.request;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.PackageRequestIF;

/**
 * Request for score configuration. It always carries a list of score versions, even when it is
 * built from a single version.
 */
public class GetScoreConfig extends RequestBase implements PackageRequestIF {

    private String instance;
    private String pkgId;
    private String adminCode;
    private List<String> scoreVersions;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -2258862417198937327L;

    /**
     * Creates a new GetScoreConfig instance.
     * 
     * @param instance - instance name
     * @param pkgId - package identifier
     * @param adminCode - admin name
     * @param scoreVersion - score version id
     */
    public GetScoreConfig(String instance, String pkgId, String adminCode, String scoreVersion) {
        this.instance = instance;
        this.pkgId = pkgId;
        this.adminCode = adminCode;
        // The single-version constructor wraps its argument in a new list of size one. A null
        // scoreVersion therefore becomes a one-element list holding null, not an empty list.
        scoreVersions = new ArrayList<String>();
        scoreVersions.add(scoreVersion);
    }

    /**
     * Creates a new GetScoreConfig instance that allows retrieval of a list of score versions.
     * 
     * @param instance - instance name
     * @param pkgId - package identifier
     * @param adminCode - admin name
     * @param scoreVersions - list of score version ids
     */
    public GetScoreConfig(String instance, String pkgId, String adminCode,
        List<String> scoreVersions) {
        this.instance = instance;
        this.pkgId = pkgId;
        this.adminCode = adminCode;
        // The caller's list is kept by reference, not copied. Changes the caller makes later show
        // through getScoreVersions, and a null list stays null.
        this.scoreVersions = scoreVersions;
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

    /**
     * Returns the list of score versions.
     * 
     * @return the score versions
     */
    public List<String> getScoreVersions() {
        // Returns the stored list itself, so changes made through it alter this request.
        return scoreVersions;
    }
}
