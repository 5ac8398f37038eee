/*
 * Carries one status update for a candidate, identified by candidate id plus registration-system
 * id, with an int status and a substatus string. The constructor fills only those four, and the
 * admin and program codes stay null until their setters run. Every field has a setter, so
 * instances can change after construction.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class SetStatus implements Serializable {
	private String candidateId;
	private String regSysId;
	private int status;
	private String substatus;
	
	/**
	 * Two accessor pairs share this field, getStnAdminCode/setStnAdminCode and
	 * getAdminCode/setAdminCode, so a write through either pair changes what both read.
	 */
	private String stnAdminCode;
	private String stnProgramCode;
	
	/**
	 * Earlier serialized instances read back only while this value stays the same, because Java
	 * deserialization rejects a mismatched id.
	 */
	private static final long serialVersionUID = 6928359493388248116L;
	
	public SetStatus(String candidateId, String regSysId, int status, String substatus) {
		super();
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.status = status;
		this.substatus = substatus;
	}

	public String getStnAdminCode() {
		return stnAdminCode;
	}

	public void setStnAdminCode(String stnAdminCode) {
		this.stnAdminCode = stnAdminCode;
	}

	public void setCandidateId(String candidateId) {
		this.candidateId = candidateId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubstatus(String substatus) {
		this.substatus = substatus;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public int getStatus() {
		return status;
	}

	public String getSubstatus() {
		return substatus;
	}

	public String getAdminCode() {
		return stnAdminCode;
	}

	public void setAdminCode(String stnAdminCode) {
		this.stnAdminCode = stnAdminCode;
	}

	public String getStnProgramCode() {
		return stnProgramCode;
	}

	public void setStnProgramCode(String stnProgramCode) {
		this.stnProgramCode = stnProgramCode;
	}
	
	/**
	 * Fields set by no constructor argument or setter print as null.
	 */
	public String toString() {
		StringBuffer sf = new StringBuffer("SetStatus\n");
		sf.append("\tcandidateId = ").append(candidateId).append("\n");
		sf.append("\tregSysId = ").append(regSysId).append("\n");
		sf.append("\tstatus = ").append(status).append("\n");
		sf.append("\tsubstatus = ").append(substatus).append("\n");
		sf.append("\tstnAdminCode = ").append(stnAdminCode).append("\n");
		sf.append("\tstnProgramCode = ").append(stnProgramCode).append("\n");
		return sf.toString();
	}
	
}
