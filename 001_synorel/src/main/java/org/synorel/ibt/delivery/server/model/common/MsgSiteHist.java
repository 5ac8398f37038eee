package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

/**
 * A site message delivered to a test centre for one admin and program.
 */
public class MsgSiteHist implements Serializable {
	private static final long serialVersionUID = 442745230375465848L;

	private String siteCode;
	private String stnAdminCode;
	private String stnProgramCode;

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getStnAdminCode() {
		return stnAdminCode;
	}

	public void setStnAdminCode(String stnAdminCode) {
		this.stnAdminCode = stnAdminCode;
	}

	public String getStnProgramCode() {
		return stnProgramCode;
	}

	public void setStnProgramCode(String stnProgramCode) {
		this.stnProgramCode = stnProgramCode;
	}
}
