/*
 * Records one cache proxy's registration: its ids, URL, registration time, center type and target
 * system, plus a status. The status is the only value that can change after construction. The two
 * shorter constructors chain to the full one, with the target system defaulting to IBT and the
 * status to null. isUnifyCP reads the target system to tell whether the proxy is registered for
 * Unify rather than iBT.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;

public class CacheProxyRegistrationEntry {
    private String proxyID;
    private String centerID;
    private String labID;
    private String url;
    private long regTimeStamp;
    private int centerType;
    private String targetSystem;

    public static final String IBT = "iBT";
    public static final String UNIFY = "Unify";
    
    /**
     * Null unless it is passed to the full constructor or set later through setStatus.
     */
    private CacheProxyStatus status;

    public CacheProxyRegistrationEntry(String proxyID, String centerID, String labID, String url, long regTimeStamp, int centerType) {
	// With no target system given, the entry counts as iBT, so isUnifyCP returns false.
	this(proxyID, centerID, labID, url, regTimeStamp, centerType, IBT, null);
    }

    public CacheProxyRegistrationEntry(String proxyID, String centerID, String labID, String url, long regTimeStamp, int centerType, String targetSystem) {
	this(proxyID, centerID, labID, url, regTimeStamp, centerType, targetSystem, null);
    }
    
    public CacheProxyRegistrationEntry(String proxyID, String centerID, String labID, String url, long regTimeStamp, int centerType, String targetSystem,
	    CacheProxyStatus status) {
	this.proxyID = proxyID;
	this.centerID = centerID;
	this.labID = labID;
	this.url = url;
	this.regTimeStamp = regTimeStamp;
	this.centerType = centerType;
	this.targetSystem = targetSystem;
	this.status = status;
    }

    public String getCenterID() {
	return centerID;
    }

    public int getCenterType() {
	return centerType;
    }

    public String getLabID() {
	return labID;
    }

    public String getProxyID() {
	return proxyID;
    }

    public long getRegTimeStamp() {
	return regTimeStamp;
    }

    public String getUrl() {
	return url;
    }

    /**
     * The value is trimmed and compared ignoring case, so " unify " yields true. A null target
     * system yields false instead of throwing.
     */
    public boolean isUnifyCP() {
	if (targetSystem == null) {
	    return false;
	} else if (targetSystem.trim().equalsIgnoreCase(UNIFY)) {
	    return true;
	} else {
	    return false;
	}
    }

    public void setStatus(CacheProxyStatus status) {
	this.status = status;
    }

    public CacheProxyStatus getStatus() {
	return status;
    }
}
