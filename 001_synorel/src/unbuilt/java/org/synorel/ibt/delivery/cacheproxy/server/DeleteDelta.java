/*
 * Serializable, unchangeable description of one file to delete for a given candidate and
 * registration system id. Its values come only from the constructor. toString prints the class
 * name and then each field on its own tab-indented line.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class DeleteDelta implements Serializable {
	private String candidateId;
	private String regSysId;
	private String fileName;

	private static final long serialVersionUID = 8125580505395713025L;

	public DeleteDelta (String candidateId, String regSysId, String fileName) {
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
	 * StringBuffer.append writes a null field as the text null, so toString never throws on
	 * missing values.
	 */
	public String toString() {
            StringBuffer sf = new StringBuffer("DeleteDelta\n");
            sf.append("\tcandidateId = ").append(candidateId).append("\n");
            sf.append("\tregSysId = ").append(regSysId).append("\n");
            sf.append("\tfileName = ").append(fileName).append("\n");
            return sf.toString();
	}

}
