/*
 * Serializable request naming a candidate by candidate id together with registration-system id.
 * Both are set only in the constructor, are never checked for null, and cannot change afterwards.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class UnlockCandidate implements Serializable {
	private String candidateId;
	private String regSysId;
	
	private static final long serialVersionUID = 4668758157885017175L;
	
	public UnlockCandidate(String candidateId, String regSysId) {
		super();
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
	 * A null id prints as null rather than failing.
	 */
	public String toString() {
		StringBuffer sf = new StringBuffer("UnlockCandidate\n");
		sf.append("\tcandidateId = ").append(candidateId).append("\n");
		sf.append("\tregSysId = ").append(regSysId).append("\n");
		return sf.toString();
	}
}
