/*
 * Serializable bean holding a version, package id, candidate id, registration system id and
 * timestamp. Every field is boxed or a String, so each stays null until its setter runs, and only
 * the implicit no-argument constructor exists.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

public class ResultRegisterContext implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer version;
	private String pkgId;
	private String candId;
	private String regSysId;
	private Long timestamp;	
	
	public Integer getVersion() {
		return version;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	public String getPkgId() {
		return pkgId;
	}
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}
	public String getCandId() {
		return candId;
	}
	public void setCandId(String candId) {
		this.candId = candId;
	}
	public String getRegSysId() {
		return regSysId;
	}
	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	
	

}
