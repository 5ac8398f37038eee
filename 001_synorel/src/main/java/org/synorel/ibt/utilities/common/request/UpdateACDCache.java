/*
 * Remote request carrying a package id, a test set id, an admin code, an integer acdVersion and an
 * acdData string, all set by the constructor. The remote URL is the only field set afterwards.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class UpdateACDCache extends RequestBase implements RemoteRequestIF {
    private static final long serialVersionUID = -6021983550551134784L;
    private String pkgId;
    private String testSetId;
    private String adminCode;
    private int acdVersion;
    private String acdData;
    /**
     * Null until setRemoteURL is called; getRemoteURL, which the remote request interface
     * requires, returns whatever was last set.
     */
    private URLData remoteURL;

    public UpdateACDCache(String pkgId, String testSetId, String adminCode, int acdVersion, String acdData) {
        this.pkgId = pkgId;
        this.testSetId = testSetId;
        this.adminCode = adminCode;
        this.acdVersion = acdVersion;
        this.acdData = acdData;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String getTestSetId() {
        return testSetId;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public int getAcdVersion() {
        return acdVersion;
    }

    public String getAcdData() {
        return acdData;
    }

    @Override
    public URLData getRemoteURL() {
        return remoteURL;
    }

    public void setRemoteURL(URLData remoteURL) {
        this.remoteURL = remoteURL;
    }
}
