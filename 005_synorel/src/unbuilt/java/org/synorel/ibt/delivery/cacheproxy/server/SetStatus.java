/*
 * Carries a status change for one candidate. The constructor fixes the candidate id, registration
 * system id, integer status and substatus string, while the admin and program codes are optional
 * and set afterwards through setters. Being serializable, an instance can be passed to
 * sendRemoteOperation, which accepts any object.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class SetStatus implements Serializable {

    private String candidateId;
    private String regSysId;
    private int status;
    private String substatus;
    /**
     * Stays null unless setAdminCode is called; the getter and setter drop the stn prefix of this
     * field.
     */
    private String stnAdminCode;
    /**
     * Null until setStnProgramCode is called.
     */
    private String stnProgramCode;
    
	private static final long serialVersionUID = 6928359493388248116L;

	public SetStatus(String candidateId, String regSysId, int status, String substatus) {
        this.candidateId = candidateId;
        this.regSysId = regSysId;
        this.status = status;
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

	public void setAdminCode(String adminCode) {
		this.stnAdminCode = adminCode;
	}

	public String getStnProgramCode() {
		return stnProgramCode;
	}

	public void setStnProgramCode(String stnProgramCode) {
		this.stnProgramCode = stnProgramCode;
	}

	/**
	 * Prints all six fields tab-indented, showing the two optional codes as null when they are
	 * unset.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("SetStatus");
		sb.append("\n\t");
		sb.append("candidateId").append(" = ").append(candidateId).append("\n");
		sb.append("\t");
		sb.append("regSysId").append(" = ").append(regSysId).append("\n");
		sb.append("\t");
		sb.append("status").append(" = ").append(status).append("\n");
		sb.append("\t");
		sb.append("substatus").append(" = ").append(substatus).append("\n");
		sb.append("\t");
		sb.append("stnAdminCode").append(" = ").append(stnAdminCode).append("\n");
		sb.append("\t");
		sb.append("stnProgramCode").append(" = ").append(stnProgramCode).append("\n");
		return sb.toString();
	}
}
