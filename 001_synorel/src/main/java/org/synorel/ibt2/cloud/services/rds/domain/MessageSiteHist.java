package org.synorel.ibt2.cloud.services.rds.domain;

import java.io.Serializable;

/**
 * A row of the cloud (RDS) database.
 */
public class MessageSiteHist implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cpId;
	private String cretLgnUid;
	private String ndcMsgId;
	private String ndcPullStatus;
	private String source;
	private String stnPgmCde;
	private String tstAdmCde;
	private String tstCntrCde;

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public String getCretLgnUid() {
		return cretLgnUid;
	}

	public void setCretLgnUid(String cretLgnUid) {
		this.cretLgnUid = cretLgnUid;
	}

	public String getNdcMsgId() {
		return ndcMsgId;
	}

	public void setNdcMsgId(String ndcMsgId) {
		this.ndcMsgId = ndcMsgId;
	}

	public String getNdcPullStatus() {
		return ndcPullStatus;
	}

	public void setNdcPullStatus(String ndcPullStatus) {
		this.ndcPullStatus = ndcPullStatus;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStnPgmCde() {
		return stnPgmCde;
	}

	public void setStnPgmCde(String stnPgmCde) {
		this.stnPgmCde = stnPgmCde;
	}

	public String getTstAdmCde() {
		return tstAdmCde;
	}

	public void setTstAdmCde(String tstAdmCde) {
		this.tstAdmCde = tstAdmCde;
	}

	public String getTstCntrCde() {
		return tstCntrCde;
	}

	public void setTstCntrCde(String tstCntrCde) {
		this.tstCntrCde = tstCntrCde;
	}
}
