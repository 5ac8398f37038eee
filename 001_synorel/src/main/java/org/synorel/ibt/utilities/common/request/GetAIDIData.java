/*
 * Carries a program code fixed at construction and a remote URL that is null until setRemoteURL is
 * called; getRemoteURL is what fulfils RemoteRequestIF.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public class GetAIDIData extends RequestBase implements RemoteRequestIF {
	private static final long serialVersionUID = 964837971343914850L;
	
	private String programCode;
	private URLData remoteURL;
	
	public GetAIDIData(String programCode) {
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
