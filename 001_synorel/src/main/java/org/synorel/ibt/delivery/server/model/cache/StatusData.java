/*
 * Tracks the synch, verify and last-access times of one package, plus per-admin-code synch and
 * verify times for test config, ACD and SKM. Most setters stamp the current wall-clock time in
 * milliseconds. The string getters turn a stored time into a Timestamp string, or into an HTML
 * non-breaking space while it is still zero. An unload flag rides along, and the object is
 * Serializable.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class StatusData implements Serializable {

	private static final long							serialVersionUID					= 6579569823133531662L;
	private String											pkgId;
	private long											pkgSynchTimestamp;
	private long											pkgVerifyTimestamp;
	private long											pkgLastAccessTimestamp;
	/**
	 * Keyed by admin code; each put replaces the earlier time for that code. The getters return
	 * these live maps, so callers see later updates and can change them.
	 */
	private Map<String, Long> configSynchTimestampMap			= new HashMap<String, Long>();
	private Map<String, Long> configVerifyTimestampMap			= new HashMap<String, Long>();
	private Map<String, Long> acdSynchTimestampMap			= new HashMap<String, Long>();
	private Map<String, Long> acdVerifyTimestampMap			= new HashMap<String, Long>();
	private Map<String, Long> skmSynchTimestampMap			= new HashMap<String, Long>();
	private Map<String, Long> skmVerifyTimestampMap			= new HashMap<String, Long>();
	private boolean																																				isUnloadContent;

	public StatusData(String pkgId) {
		this.pkgId = pkgId;

	}

	public String getPkgId() {
		return pkgId;
	}

	// Package
	public String getPackageSynchString() {
		// A long field starts at 0, so 0 means the time was never set. The blank entity keeps an
		// HTML cell from being empty.
		if (pkgSynchTimestamp == 0) {
			return "&nbsp;";
		}
		// Timestamp.toString prints yyyy-mm-dd hh:mm:ss.fffffffff in the JVM's default time zone.
		return new Timestamp(pkgSynchTimestamp).toString();
	}

	public void setPackageSynchTimestamp() {
		// Takes the time of this call rather than a parameter, unlike setPkgLastAccessTimestamp.
		this.pkgSynchTimestamp = System.currentTimeMillis();
	}

	public String getPackageVerifiedString() {
		if (pkgVerifyTimestamp == 0) {
			return "&nbsp;";
		}
		return new Timestamp(pkgVerifyTimestamp).toString();
	}

	public void setPackageVerifiedTimestamp() {
		this.pkgVerifyTimestamp = System.currentTimeMillis();
	}

	// Test Config
	public Map<String, Long> getTestConfigSynchTimestamp() {
		return configSynchTimestampMap;
	}

	public void setTestConfigSynchTimestamp(String adminCode) {
		configSynchTimestampMap.put(adminCode, System.currentTimeMillis());
	}

	public Map<String, Long> getTestConfigVerifiedTimestamp() {
		return configVerifyTimestampMap;
	}

	public void setTestConfigVerifiedTimestamp(String adminCode) {
		configVerifyTimestampMap.put(adminCode, System.currentTimeMillis());
	}

	// ACD
	public Map<String, Long> getACDSynchTimestamp() {
		return acdSynchTimestampMap;
	}

	public void setACDSynchTimestamp(String adminCode) {
		acdSynchTimestampMap.put(adminCode, System.currentTimeMillis());
	}

	public Map<String, Long> getACDVerifiedTimestamp() {
		return acdVerifyTimestampMap;
	}

	public void setACDVerifiedTimestamp(String adminCode) {
		acdVerifyTimestampMap.put(adminCode, System.currentTimeMillis());
	}

	// SKM
	public void setSkmSynchTimestamp(String adminCode) {
		skmSynchTimestampMap.put(adminCode, System.currentTimeMillis());
	}

	public void setSkmVerifyTimestamp(String adminCode) {
		skmVerifyTimestampMap.put(adminCode, System.currentTimeMillis());
	}

	public long getPkgLastAccessTimestamp() {
		return pkgLastAccessTimestamp;
	}

	public String getPkgLastAccessString() {
		if (pkgLastAccessTimestamp == 0) {
			return "&nbsp;";
		}
		return new Timestamp(pkgLastAccessTimestamp).toString();
	}

	/**
	 * The caller supplies the time; passing 0 makes getPkgLastAccessString show the blank again.
	 */
	public void setPkgLastAccessTimestamp(long pkgLastAccessTimestamp) {
		this.pkgLastAccessTimestamp = pkgLastAccessTimestamp;
	}

	public boolean isUnloadContent() {
		return isUnloadContent;
	}

	public void setUnloadContent(boolean isUnloadContent) {
		this.isUnloadContent = isUnloadContent;
	}
}
