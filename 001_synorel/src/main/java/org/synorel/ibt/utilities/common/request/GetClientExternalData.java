package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Carries a program code fixed by the constructor and a remote URL that stays null until
 * setRemoteURL runs; getRemoteURL is the RemoteRequestIF method.
 */
public class GetClientExternalData extends RequestBase implements RemoteRequestIF {
	private static final long serialVersionUID = -4541641434647833433L;

	private String programCode;
	private URLData remoteURL;
	
	public GetClientExternalData(String programCode) {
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
