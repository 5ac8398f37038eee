package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Holds a program code set at construction plus a remote URL assigned later through setRemoteURL;
 * getRemoteURL, required by RemoteRequestIF, returns null until then.
 */
public class GetClientExternalParam extends RequestBase implements RemoteRequestIF {
	private static final long serialVersionUID = 445543847144599957L;

	private String programCode;	
	private URLData remoteURL;
	
	public GetClientExternalParam(String programCode) {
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
