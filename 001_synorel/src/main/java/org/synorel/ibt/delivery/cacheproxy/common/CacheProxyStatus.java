package org.synorel.ibt.delivery.cacheproxy.common;

import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.util.classutil.ConstantObject;

/**
 * The states a cache proxy reports, and the admin alerts it raises. A state carries the status
 * alert that is posted when the proxy enters it; an alert carries the admin alert to post and
 * does not change the proxy's state.
 */
public final class CacheProxyStatus extends ConstantObject {

    private static final long serialVersionUID = 1L;

    private final String description;
    private final StatusAlert statusAlert;
    private final AdminAlert adminAlert;

    private CacheProxyStatus(String name, String description, StatusAlert statusAlert, AdminAlert adminAlert) {
        super(name);
        this.description = description;
        this.statusAlert = statusAlert;
        this.adminAlert = adminAlert;
    }

    private static CacheProxyStatus status(String name, String description, StatusAlert statusAlert) {
        return new CacheProxyStatus(name, description, statusAlert, null);
    }

    private static CacheProxyStatus alert(String name, String description, AdminAlert adminAlert) {
        return new CacheProxyStatus(name, description, null, adminAlert);
    }

    public static final CacheProxyStatus STATUS_LOADING = status("STATUS_LOADING", "Loading", StatusAlert.CACHE_PROXY_LOADING);
    public static final CacheProxyStatus STATUS_READY = status("STATUS_READY", "Ready", StatusAlert.CACHE_PROXY_LOADED);
    public static final CacheProxyStatus STATUS_LRC_ONLY = status("STATUS_LRC_ONLY", "Loading (results collector only)", StatusAlert.CACHE_PROXY_LOADING);
    public static final CacheProxyStatus STATUS_LRC_ONLY_COMPLETED = status("STATUS_LRC_ONLY_COMPLETED", "Ready (results collector only)", StatusAlert.CACHE_PROXY_LOADED);
    public static final CacheProxyStatus STATUS_STOPPING_USER = status("STATUS_STOPPING_USER", "Stopping (user)", StatusAlert.CACHE_PROXY_STOPPING);
    public static final CacheProxyStatus STATUS_STOPPING_SERVER = status("STATUS_STOPPING_SERVER", "Stopping (server)", StatusAlert.CACHE_PROXY_STOPPING);
    public static final CacheProxyStatus STATUS_STOPPING_TIMEOUT = status("STATUS_STOPPING_TIMEOUT", "Stopping (timeout)", StatusAlert.CACHE_PROXY_STOPPING);
    public static final CacheProxyStatus STATUS_STOPPED_USER = status("STATUS_STOPPED_USER", "Stopped (user)", StatusAlert.CACHE_PROXY_STOPPED);
    public static final CacheProxyStatus STATUS_STOPPED_SERVER = status("STATUS_STOPPED_SERVER", "Stopped (server)", StatusAlert.CACHE_PROXY_STOPPED);
    public static final CacheProxyStatus STATUS_STOPPED_TIMEOUT = status("STATUS_STOPPED_TIMEOUT", "Stopped (timeout)", StatusAlert.CACHE_PROXY_STOPPED);
    public static final CacheProxyStatus STATUS_STOPPED_CPFINDER = status("STATUS_STOPPED_CPFINDER", "Stopped (another cache proxy is primary)", StatusAlert.CACHE_PROXY_STOPPED);
    public static final CacheProxyStatus STATUS_FAILED_MIN_DISKSPACE = status("STATUS_FAILED_MIN_DISKSPACE", "Error: not enough disk space", StatusAlert.CACHE_PROXY_ERROR);
    public static final CacheProxyStatus STATUS_ERROR = status("STATUS_ERROR", "Error", StatusAlert.CACHE_PROXY_ERROR);

    public static final CacheProxyStatus ALERT_ERROR = alert("ALERT_ERROR", "Cache proxy error", AdminAlert.CACHE_PROXY_ERROR);
    public static final CacheProxyStatus ALERT_PKG_UNAVAILABLE = alert("ALERT_PKG_UNAVAILABLE", "Package not available", AdminAlert.PACKAGE_NOT_AVAILABLE);
    public static final CacheProxyStatus ALERT_PKG_DOWNLOAD_ERROR = alert("ALERT_PKG_DOWNLOAD_ERROR", "Package download error", AdminAlert.CACHE_PROXY_ERROR);

    public String getDescription() {
        return description;
    }

    /** True for a state of the proxy, false for an admin alert. */
    public boolean isStatusAlert() {
        return statusAlert != null;
    }

    public StatusAlert getStatusAlert() {
        return statusAlert;
    }

    public AdminAlert getAdminAlert() {
        return adminAlert;
    }
}
