package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache proxy (IAS server) of a test center as the others see it: its ids, its URL, and for
 * each program whether its machine passed the hardware check. One of a site's cache proxies is the
 * primary; the others are secondaries.
 */
public class CPInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String machineId;
    private String siteCode;
    private String cpId;
    private String url;
    private String launchBaseUrl;
    private String macAddress;
    private boolean primary;
    /** Hardware check result by program code. */
    private Map<String, Boolean> hdCheckPassed = new HashMap<String, Boolean>();

    public CPInfo(String machineId, String siteCode, String cpId, String url, String launchBaseUrl, String macAddress) {
        this.machineId = machineId;
        this.siteCode = siteCode;
        this.cpId = cpId;
        this.url = url;
        this.launchBaseUrl = launchBaseUrl;
        this.macAddress = macAddress;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getCpId() {
        return cpId;
    }

    public String getUrl() {
        return url;
    }

    public String getLaunchBaseUrl() {
        return launchBaseUrl;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public synchronized void addHDCheckInfo(String programCode, boolean passed) {
        hdCheckPassed.put(programCode, passed);
    }

    /** False for a program whose hardware check failed or was not run. */
    public synchronized boolean isHDCheckPassed(String programCode) {
        return Boolean.TRUE.equals(hdCheckPassed.get(programCode));
    }

    public synchronized void removeHDCheck() {
        hdCheckPassed.clear();
    }

    /** 0 when both describe the same cache proxy (same machine and cache proxy id). */
    public int compare(CPInfo other) {
        return (String.valueOf(machineId) + "|" + cpId).compareTo(String.valueOf(other.machineId) + "|" + other.cpId);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CPInfo && compare((CPInfo) obj) == 0;
    }

    @Override
    public int hashCode() {
        return (String.valueOf(machineId) + "|" + cpId).hashCode();
    }

    @Override
    public String toString() {
        return "CPInfo[machineId=" + machineId + ", cpId=" + cpId + ", url=" + url + ", primary=" + primary + "]";
    }
}
