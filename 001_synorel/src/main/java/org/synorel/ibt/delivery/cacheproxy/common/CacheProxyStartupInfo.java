package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.Serializable;

/**
 * What a cache proxy tells the server about itself when it registers: its id, the URL stations
 * reach it at, how it was launched and the system version it runs.
 */
public class CacheProxyStartupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cpId;
    private String localURL;
    private String stationName;
    private String cloudServerBaseUrl;
    private int launchMode;
    private String launchModeInfo;
    private String systemVersion;
    /** Null when the proxy does not know whether it is the primary one. */
    private Boolean primary;

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getLocalURL() {
        return localURL;
    }

    public void setLocalURL(String localURL) {
        this.localURL = localURL;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setCloudServerBaseUrl(String cloudServerBaseUrl) {
        this.cloudServerBaseUrl = cloudServerBaseUrl;
    }

    public int getLaunchMode() {
        return launchMode;
    }

    public void setLaunchMode(int launchMode) {
        this.launchMode = launchMode;
    }

    public String getLaunchModeInfo() {
        return launchModeInfo;
    }

    public void setLaunchModeInfo(String launchModeInfo) {
        this.launchModeInfo = launchModeInfo;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public Boolean isPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    @Override
    public String toString() {
        return "cpId=" + cpId + ", localURL=" + localURL + ", stationName=" + stationName + ", cloudServerBaseUrl="
                + cloudServerBaseUrl + ", launchMode=" + launchMode + ", launchModeInfo=" + launchModeInfo
                + ", systemVersion=" + systemVersion + ", primary=" + primary;
    }
}
