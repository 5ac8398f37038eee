package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Holds an optional instance name and a remote URL set later through setRemoteURL; getRemoteURL
 * fulfils RemoteRequestIF, and toString reports both fields.
 */
public class GetLoadedPackages extends RequestBase implements RemoteRequestIF {
	private static final long serialVersionUID = -2276693981753477064L;

	private String instance;
	private URLData remoteURL;

	/**
	 * Leaves instance null, so getInstanceName returns null for a request built this way.
	 */
	public GetLoadedPackages() {
	}

	public GetLoadedPackages(String instance) {
		this.instance = instance;
	}

	public String getInstanceName() {
		return instance;
	}

	@Override
	public URLData getRemoteURL() {
		return remoteURL;
	}

	public void setRemoteURL(URLData remoteURL) {
		this.remoteURL = remoteURL;
	}

	/**
	 * String concatenation turns null fields into "null", so a no-arg request with no URL set
	 * prints "requestType=GetLoadedPackages, instance=null, remoteURL=null".
	 */
	@Override
	public String toString() {
		return "requestType=GetLoadedPackages, instance=" + instance + ", remoteURL=" + remoteURL;
	}
}
