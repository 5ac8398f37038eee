package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Holds a program code, an optional package structure string and a remote URL that is null until
 * setRemoteURL; getRemoteURL meets RemoteRequestIF.
 */
public class GetExclusionParam extends RequestBase implements RemoteRequestIF {  
	private static final long serialVersionUID = 363005876997124907L;

	private String pkgStruct;
	private String programCode;
	
	private URLData remoteURL;
	
	/**
	 * Leaves pkgStruct null, so getPkgStructure returns null unless the two-argument form is used.
	 */
	public GetExclusionParam(String programCode) {
		this.programCode = programCode;
	}
	
	public GetExclusionParam(String pkgStruct, String programCode) {
		this.pkgStruct = pkgStruct;
		this.programCode = programCode;
	}
	
	public String getPkgStructure() {
		return pkgStruct;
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
