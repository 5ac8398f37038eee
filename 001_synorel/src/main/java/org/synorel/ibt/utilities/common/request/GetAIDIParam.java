package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Holds a program code from the constructor and a remote URL supplied later through setRemoteURL,
 * returning null from getRemoteURL until then; the getter meets RemoteRequestIF.
 */
public class GetAIDIParam extends RequestBase	implements	RemoteRequestIF {
	private static final long serialVersionUID = 4047209326652639384L;

	private String programCode;	
	private URLData remoteURL;
	
	public GetAIDIParam(String programCode) {
		this.programCode = programCode;
	}
	
	public String getProgramCode() {
		return programCode;
	}
	
	@Override
	public URLData getRemoteURL() {
		return remoteURL;
	}
	
	public void setRemoteURL(URLData remoteURL) {
		this.remoteURL = remoteURL;
	}
}
