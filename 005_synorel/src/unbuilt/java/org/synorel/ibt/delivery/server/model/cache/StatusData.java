/*
 * Holds per-package times in epoch milliseconds: when the package, its test configurations and its
 * SKM entries were last synchronized and verified, and when the package was last accessed, plus
 * whether its content is to be unloaded. Setters without a time argument stamp the current clock.
 * The string getters format with java.sql.Timestamp and return the HTML non-breaking-space entity
 * while the value is still 0, so an unset time shows as an empty cell.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: This class used to store the status data for the package. 
 */
public class StatusData implements Serializable {

    private static final long serialVersionUID = 6579569823133531662L;
    private String pkgId;
    private long pkgSynchTimestamp;
    private long pkgVerifyTimestamp;
	private long pkgLastAccessTimestamp;
	/**
	 * Keyed by admin code, each value is the time of the latest call for that code; a repeat call
	 * overwrites the earlier time.
	 */
	private Map<String, Long> configSynchTimestampMap = new HashMap<String, Long>();
	private Map<String, Long> configVerifyTimestampMap = new HashMap<String, Long>();
	/**
	 * Keyed by the unique id given to the SKM setters; no getter in this class returns these two
	 * maps.
	 */
	private Map<String, Long> skmSynchTimestampMap = new HashMap<String, Long>();
	private Map<String, Long> skmVerifyTimestampMap = new HashMap<String, Long>();
	private boolean isUnloadContent;
    
	public StatusData(String pkgId) {
	    this.pkgId = pkgId;
	}
	
	public String getPkgId() {
		return pkgId;
	}
	
	public String getPackageSynchString() {
		if (pkgSynchTimestamp == 0) {
			return "&nbsp;";
		} else {
			Timestamp ts = new Timestamp(pkgSynchTimestamp);
			return ts.toString();
		}
	}
	
	public void setPackageSynchTimestamp() {
		pkgSynchTimestamp = System.currentTimeMillis();
	}
	
	public String getPackageVerifiedString() {
		if (pkgVerifyTimestamp == 0) {
			return "&nbsp;";
		} else {
			Timestamp ts = new Timestamp(pkgVerifyTimestamp);
			return ts.toString();
		}
	}
	
	public void setPackageVerifiedTimestamp() {
		pkgVerifyTimestamp = System.currentTimeMillis();
	}
	
	public Map<String, Long> getTestConfigSynchTimestamp() {
		// Returns the live map, so changes made by the caller show up in this object.
		return this.configSynchTimestampMap;
	}
	
	public void setTestConfigSynchTimestamp(String adminCode) {
		this.configSynchTimestampMap.put(adminCode, System.currentTimeMillis());
	}
	
	public Map<String, Long> getTestConfigVerifiedTimestamp() {
		return this.configVerifyTimestampMap;
	}
	
	public void setTestConfigVerifiedTimestamp(String adminCode) {
		this.configVerifyTimestampMap.put(adminCode, System.currentTimeMillis());
	}

    public void setSkmSynchTimestamp(String uniqueId) {
        this.skmSynchTimestampMap.put(uniqueId, System.currentTimeMillis());
    }

    public void setSkmVerifyTimestamp(String uniqueId) {
        this.skmVerifyTimestampMap.put(uniqueId, System.currentTimeMillis());        
    }

	public long getPkgLastAccessTimestamp() {
		return pkgLastAccessTimestamp;
	}
	
	public String getPkgLastAccessString() {
		if (pkgLastAccessTimestamp == 0) {
			return "&nbsp;";
		} else {
			Timestamp ts = new Timestamp(pkgLastAccessTimestamp);
			return ts.toString();
		}
	}
	
	/**
	 * Unlike the other setters, this takes the time from the caller instead of reading the clock.
	 */
	public void setPkgLastAccessTimestamp(long pkgLastAccessTimestamp) {
		this.pkgLastAccessTimestamp = pkgLastAccessTimestamp;
	}
	
	public boolean isUnloadContent() {
	    return this.isUnloadContent;
	}
	
	public void setUnloadContent(boolean isUnloadContent) {
	    this.isUnloadContent = isUnloadContent;
	}
	
}
