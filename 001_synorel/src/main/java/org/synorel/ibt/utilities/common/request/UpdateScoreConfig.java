package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.utilities.common.paramdata.URLData;

/**Update Score configuration data request.
*/
public class UpdateScoreConfig extends RequestBase implements RemoteRequestIF {

    private static final long serialVersionUID = 1753667495302382675L;
    /**
     * Plain identifiers stored without checks; a null or empty value is passed through to whoever
     * handles the request.
     */
    private String pkgId, testSetId, adminCode, scoreVersion;
    private ScoreConfigData scoreConfigData;
    /**
     * Left null by the constructor, so getRemoteURL returns null until setRemoteURL is called.
     */
    private URLData remoteURL;

    /**
     * Constructor
     * @param pkgId
     *            Package ID
     * @param testSetId
     *            The test set ID.
     * @param adminCode
     *            Admin Code.
     * @param scoreVersion
     *            Score version.
     * @param scoreConfig
     *            Score configuration.
     */
    public UpdateScoreConfig(String pkgId, String testSetId, String adminCode, String scoreVersion, ScoreConfigData scoreConfig) {
        this.pkgId        = pkgId;
        this.testSetId    = testSetId;
        this.adminCode    = adminCode;
        this.scoreVersion = scoreVersion;
        this.scoreConfigData   = scoreConfig;
    }

    /** @return package ID */
    public String getPkgId() {
        return pkgId;
    }

    /**
     * @return the testSetId
     */
    public String getTestSetId() {
        return testSetId;
    }
    /**
     * @return the adminCode
     */
    public String getAdminCode() {
        return adminCode;
    }
    /**
     * @return the scoreVersion
     */
    public String getScoreVersion() {
        return scoreVersion;
    }
    /**
     * @return the scoreConfig
     */
    public ScoreConfigData getScoreConfig() {
        return scoreConfigData;
    }

    
    /**
     * Part of RemoteRequestIF; the value comes only from setRemoteURL, never from the constructor.
     */
    @Override
    public URLData getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(URLData url) {
        remoteURL = url;
    }

}
