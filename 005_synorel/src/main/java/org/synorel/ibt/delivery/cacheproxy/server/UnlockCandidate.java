/*
 * Identifies the candidate to unlock by the pair of candidate id and registration system id. Both
 * are fixed at construction and can only be read through getters.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * Remote operation that unlocks a candidate.
 */
public class UnlockCandidate implements Serializable {

    private String candidateId;
    private String regSysId;
    
	/**
	 * Pinned so serialized instances stay compatible across rebuilds.
	 */
	private static final long serialVersionUID = 4668758157885017175L;

	public UnlockCandidate(String candidateId, String regSysId) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegSysId() {
		return regSysId;
	}
	
	/**
	 * Emits the class name, then candidateId and regSysId on tab-indented lines.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("UnlockCandidate");
		sb.append("\n\t");
		sb.append("candidateId").append(" = ").append(candidateId).append("\n");
		sb.append("\t");
		sb.append("regSysId").append(" = ").append(regSysId).append("\n");
		return sb.toString();
	}
}
