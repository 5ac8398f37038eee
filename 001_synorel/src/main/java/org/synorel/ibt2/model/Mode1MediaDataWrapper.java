package org.synorel.ibt2.model;

import java.io.Serializable;

/**
 * A media file of a Mode 1 candidate, with the candidate and the file name it is stored under.
 */
public class Mode1MediaDataWrapper implements Serializable {

	private static final long serialVersionUID = 1L;
	private String candidateId;
	private String fileName;
	private MediaData mediaData;
	private String regSysId;

	public String getCandidateId() {
		return candidateId;
	}

	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public MediaData getMediaData() {
		return mediaData;
	}

	public void setMediaData(MediaData mediaData) {
		this.mediaData = mediaData;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}
}
