/*
 * Holds the candidate id, registration system id and file name that together identify one delta
 * file to delete. The constructor sets all three once, there are no setters, and they are
 * serialized together.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * Remote operation that deletes a candidate's delta file.
 */
public class DeleteDelta implements Serializable {

    private String candidateId;
    private String regSysId;
    private String fileName;
    
	/**
	 * Pinned so serialized copies keep matching this class across rebuilds, since both ends must
	 * agree on it.
	 */
	private static final long serialVersionUID = 8125580505395713025L;

	public DeleteDelta(String candidateId, String regSysId, String fileName) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegSysId() {
		return regSysId;
	}
	
	/**
	 * Null fields print as the text null.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("DeleteDelta");
		sb.append("\n\t");
		sb.append("candidateId").append(" = ").append(candidateId).append("\n");
		sb.append("\t");
		sb.append("regSysId").append(" = ").append(regSysId).append("\n");
		sb.append("\t");
		sb.append("fileName").append(" = ").append(fileName).append("\n");
		return sb.toString();
	}
}
