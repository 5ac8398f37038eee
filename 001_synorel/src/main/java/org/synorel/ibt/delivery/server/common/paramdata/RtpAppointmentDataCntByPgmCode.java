package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Date;

/**
 * The number of appointments of one admin date, station program and package type.
 */
public class RtpAppointmentDataCntByPgmCode implements Serializable {
	private static final long serialVersionUID = 87270087412519494L;

	private Date testAdminDate;
	private String stnProgramCode;
	private String pkgType;
	private int appointmentCount;

	public RtpAppointmentDataCntByPgmCode(Date testAdminDate, String stnProgramCode, String pkgType, int appointmentCount) {
		this.testAdminDate = testAdminDate;
		this.stnProgramCode = stnProgramCode;
		this.pkgType = pkgType;
		this.appointmentCount = appointmentCount;
	}

	public String getStnProgramCode() {
		return stnProgramCode;
	}

	public String getPkgType() {
		return pkgType;
	}
}
