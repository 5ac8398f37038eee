/*
 * Serializable holder of a cache proxy's site code, id, server URL and cloud-connection value,
 * each a plain string that is set and read without any checks. The cpId field is reached through
 * getCacheProxyId and setCacheProxyId.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class CacheProxyInfoData implements Serializable {
    private String siteCode;
    private String cpId;
    private String serverURL;
    /**
     * Kept as a string rather than a boolean, and nothing here limits which values it takes.
     */
    private String connectedToCloud;

    public String getSiteCode() {
        return siteCode;
    }
    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }
    public String getCacheProxyId() {
        return cpId;
    }

    public void setCacheProxyId(String cpId) {
        this.cpId = cpId;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getConnectedToCloud() {
        return connectedToCloud;
    }

    public void setConnectedToCloud(String connectedToCloud) {
        this.connectedToCloud = connectedToCloud;
    }
}
