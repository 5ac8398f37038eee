package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Request to update one score version's configuration for a package and admin code, to be sent
 * remotely.
 */
public class UpdateScoreConfig extends RequestBase implements RemoteRequestIF {

    private String pkgId;
    private String adminCode;
    private String scoreVersion;
    private ScoreConfigData scoreConfigData;
    private URLData remoteURL;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = 1753667495302382675L;

    /**
     * Creates a new UpdateScoreConfig instance.
     * 
     * @param pkgId - package identifier
     * @param adminCode - admin code
     * @param scoreVersion - score version
     * @param scoreConfigData - ScoreConfigData object
     */
    public UpdateScoreConfig(String pkgId,
        String adminCode,
        String scoreVersion,
        ScoreConfigData scoreConfigData) {
        // All four values are stored as given. Only the remote URL can change after the request is
        // built.
        this.pkgId = pkgId;
        this.adminCode = adminCode;
        this.scoreVersion = scoreVersion;
        this.scoreConfigData = scoreConfigData;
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
     * Returns the admin code.
     * 
     * @return admin code
     */
    public String getAdminCode() {
        return adminCode;
    }

    /**
     * Returns the score version id.
     * 
     * @return score version
     */
    public String getScoreVersion() {
        return scoreVersion;
    }

    /**
     * Returns the scoring configuration data.
     * 
     * @return ScoreConfigData object
     */
    public ScoreConfigData getScoreConfig() {
        return scoreConfigData;
    }

    /**
     * Returns the URLData object for ApplicationServer.
     * 
     * @return URLData object
     */
    public URLData getRemoteURL() {
        return remoteURL;
    }

    /**
     * Sets the URLData object for ApplicationServer.
     * 
     * @param remoteURL
     */
    public void setRemoteURL(URLData remoteURL) {
        // The remote URL is not set by the constructor, so it is null until this setter is called.
        this.remoteURL = remoteURL;
    }
}
