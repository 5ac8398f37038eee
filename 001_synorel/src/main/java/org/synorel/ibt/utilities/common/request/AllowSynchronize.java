/*
 * Carries a synchronize request for one server id, fixed by the constructor, plus a URL list, a
 * remote URL and a map of String keys to Long values that callers supply through setters
 * afterward.
 */
package org.synorel.ibt.utilities.common.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class AllowSynchronize extends RequestBase implements RemoteRequestIF {
	private static final long serialVersionUID = 8188254264424803855L;

	private String serverId;
	private List<String> urlList;
	private URLData remoteURL;
	/**
	 * Starts as an empty HashMap, so getLastAccessMap is non-null until a setter replaces it; the
	 * getter hands back this same map, so entries a caller adds stay in the request. urlList and
	 * remoteURL stay null until set.
	 */
	private Map<String, Long> lastAccessMap = new HashMap<String, Long>();
	
	public AllowSynchronize(String serverId) {
		this.serverId = serverId;
	}
		
	public String getServerId() {
		return serverId;
	}
	
	public List<String> getURLList() {
		return urlList;
	}
	
	public void setURLList(List<String> urlList) {
		this.urlList = urlList;
	}
	
	@Override
	public URLData getRemoteURL() {
		return remoteURL;
	}
	
	public void setRemoteURL(URLData remoteURL) {
		this.remoteURL = remoteURL;
	}
	
	public Map<String, Long> getLastAccessMap() {
		return lastAccessMap;
	}
	
	public void setLastAccessMap(Map<String, Long> lastAccessMap) {
		this.lastAccessMap = lastAccessMap;
	}
}
