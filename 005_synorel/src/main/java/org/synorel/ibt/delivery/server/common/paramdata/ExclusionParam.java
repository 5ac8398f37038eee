package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

/**
 * Load state of a program's exclusion file.
 */
public class ExclusionParam implements Serializable {
	
	private static final long serialVersionUID = -147993020733914477L;
	private String fileName;
	private String pkgStructure;
	private String programCode;
	/**
	 * -1 means not yet loaded or file time not yet known.
	 */
	private long loadTimestamp=-1;
	private long fileTimestamp=-1;
	/**
	 * Defaults to 0.
	 */
	private long checksum;
	
	public ExclusionParam(String programCode){
		this.programCode = programCode;
	}

	public ExclusionParam(String pkgStructure, String programCode){
		this.pkgStructure = pkgStructure;
		this.programCode = programCode;
	}

	public String getPkgStructure(){
		return pkgStructure;
	}
	
	public String getProgramCode(){
		return programCode;
	}
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLoadTimestamp() {
		return loadTimestamp;
	}

	public void setLoadTimestamp(long timestamp) {
		this.loadTimestamp = timestamp;
	}

	public long getFileTimestamp() {
		return fileTimestamp;
	}

	public void setFileTimestamp(long fileTimestamp) {
		this.fileTimestamp = fileTimestamp;
	}

	public long getChecksum() {
		return checksum;
	}

	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

}
