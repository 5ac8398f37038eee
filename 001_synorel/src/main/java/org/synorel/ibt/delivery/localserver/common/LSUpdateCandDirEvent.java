/*
 * Serializable value whose three identifying strings are fixed at construction, while its client
 * version can later change through setClientVersion.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * Event carrying the new candidate directory for the appointment identified
 * by apptId and regSysId.
 */

public class LSUpdateCandDirEvent implements Serializable{

	
	private String regSysId;
	private String apptId;
	private String candidateDir;
	private int clientVersion;

	/**
	 * The version argument is stored as clientVersion.
	 */
	public LSUpdateCandDirEvent(String regSysId, String apptId, String candidateDir, int version){
		this.regSysId=regSysId;
		this.apptId=apptId;
		this.candidateDir=candidateDir;
		this.clientVersion=version;
	}
	
	public String getApptId(){
		return apptId;
	}
		
	public String getCandidateDir(){
		return candidateDir;
	}
	
	public String getRegSysId(){
		return regSysId;
	}
	
	public int getClientVersion(){
		return clientVersion;
	}
	
	public void setClientVersion(int clientVersion){
		this.clientVersion=clientVersion;
	}
	
	/**
	 * Leaves out clientVersion. For example, regSysId R1, apptId A7 and directory d give
	 * LSUpdateCandDirEvent:R1.A7->d.
	 */
	public String toString(){
		return "LSUpdateCandDirEvent:"+regSysId+"."+apptId+"->"+candidateDir;
	}
	
	

}
