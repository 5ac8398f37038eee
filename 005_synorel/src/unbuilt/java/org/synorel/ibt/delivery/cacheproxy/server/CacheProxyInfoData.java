package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * This holds the site a given cache proxy belongs to, its cache proxy ID
 * and its server URL.
 */
public class CacheProxyInfoData implements Serializable{
	/**
	 * Site the cache proxy belongs to.
	 */
	private String siteCode;
	/**
	 * Exposed through getCacheProxyId and setCacheProxyId, not under the field name.
	 */
	private String cpId;
    private String serverURL;
	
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
    /**
     * Server URL of the cache proxy; it is null until set.
     */
    public String getServerURL() {
        return serverURL;
    }
    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }
}
