/*
 * Holds a cache file's identifying value and a millisecond timestamp as a serializable header. It
 * offers a copy constructor, a readable form that shows the time as a Date, and a field-by-field
 * comparison.
 */
package org.synorel.ibt.delivery.client.cache;

import java.io.Serializable;
import java.util.Date;

public class CacheDiskFileHeader implements Serializable {
	private String idValue;
	private long timeStamp;
	
	public CacheDiskFileHeader(String idValue, long timeStamp){
		this.idValue = idValue;
		this.timeStamp = timeStamp;
	}
	
	public CacheDiskFileHeader(CacheDiskFileHeader copy){
		this.idValue = copy.idValue;
		this.timeStamp = copy.timeStamp;
	}
	
	public String toString () {
		StringBuffer result = new StringBuffer("CacheDiskFileHeader [");
		result.append("ID="); result.append(idValue);
		// The timestamp is read as milliseconds since the epoch.
		result.append(", Time="); result.append(new Date(timeStamp).toString());
		result.append("]");
		return result.toString();
	}

	public String getIdValue() {
		return idValue;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
	
	/**
	 * True only when both the id and the timestamp match. A null argument, or a null id in the
	 * argument, throws NullPointerException.
	 */
	public boolean isEqualTo(CacheDiskFileHeader other) {
		boolean result = true;
		if (! other.idValue.equals(this.idValue)) {
			result = false;
		}
		if (! (other.timeStamp == this.timeStamp)) {
			result = false;
		}
		return result;
	}

	
}
