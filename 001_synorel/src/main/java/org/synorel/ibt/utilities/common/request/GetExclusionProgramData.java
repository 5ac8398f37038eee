package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

/**
 * Holds a program code and site code, an optional package structure string, and a remote URL set
 * later through setRemoteURL; getRemoteURL, required by RemoteRequestIF, returns null until then.
 */
public class GetExclusionProgramData extends RequestBase implements RemoteRequestIF { 
	private static final long serialVersionUID = 8054367774414574968L;

	private String pkgStruct;
	private String programCode;
	private String siteCode;
	
	private URLData remoteURL;
	
	/**
	 * Leaves pkgStruct null, so getPkgStructure returns null unless the three-argument form is
	 * used.
	 */
	public GetExclusionProgramData(String programCode, String siteCode) {
		this.programCode = programCode;
		this.siteCode = siteCode;
	}
	
	public GetExclusionProgramData(String pkgStruct, String programCode, String siteCode) {
		this.pkgStruct = pkgStruct;
		this.programCode = programCode;
		this.siteCode = siteCode;
	}
	
	public String getPkgStructure() {
		return pkgStruct;
	}
	
	public String getProgramCode() {
		return programCode;
	}
	
	public String getSiteCode() {
		return siteCode;
	}
	
	@Override
	public URLData getRemoteURL() {
		return remoteURL;
	}
	
	public void setRemoteURL(URLData remoteURL) {
		this.remoteURL = remoteURL;
	}
}
