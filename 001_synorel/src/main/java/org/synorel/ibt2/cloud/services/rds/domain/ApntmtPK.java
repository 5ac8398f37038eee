package org.synorel.ibt2.cloud.services.rds.domain;

import java.io.Serializable;

/**
 * The key of an appointment row: the appointment number and its registration system.
 */
public class ApntmtPK implements Serializable {

	private static final long serialVersionUID = 1L;
	private String apntmtNo;
	private String regSysId;

	public String getApntmtNo() {
		return apntmtNo;
	}

	public void setApntmtNo(String apntmtNo) {
		this.apntmtNo = apntmtNo;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public void setRegSysId(String regSysId) {
		this.regSysId = regSysId;
	}

	public ApntmtPK() {
	}

	public ApntmtPK(String apntmtNo, String regSysId) {
		this.apntmtNo = apntmtNo;
		this.regSysId = regSysId;
	}

}
