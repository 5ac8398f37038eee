package org.synorel.ibt2.cloud.services.rds.domain;

import java.io.Serializable;

/**
 * A row of the cloud (RDS) database.
 */
public class Apntmt implements Serializable {

	private static final long serialVersionUID = 1L;
	private ApntmtPK apntmtPK;
	private String apntmtSbStsTxt;
	private String apntmtStsLstUpdtTs;
	private String apntmtStsTypCde;
	private Character pushMsgReqdFlg;
	private String rgnNam;
	private String rsltSbDirctyNam;
	private String tstgPmgId;

	public ApntmtPK getApntmtPK() {
		return apntmtPK;
	}

	public void setApntmtPK(ApntmtPK apntmtPK) {
		this.apntmtPK = apntmtPK;
	}

	public String getApntmtSbStsTxt() {
		return apntmtSbStsTxt;
	}

	public void setApntmtSbStsTxt(String apntmtSbStsTxt) {
		this.apntmtSbStsTxt = apntmtSbStsTxt;
	}

	public String getApntmtStsLstUpdtTs() {
		return apntmtStsLstUpdtTs;
	}

	public void setApntmtStsLstUpdtTs(String apntmtStsLstUpdtTs) {
		this.apntmtStsLstUpdtTs = apntmtStsLstUpdtTs;
	}

	public String getApntmtStsTypCde() {
		return apntmtStsTypCde;
	}

	public void setApntmtStsTypCde(String apntmtStsTypCde) {
		this.apntmtStsTypCde = apntmtStsTypCde;
	}

	public Character getPushMsgReqdFlg() {
		return pushMsgReqdFlg;
	}

	public void setPushMsgReqdFlg(Character pushMsgReqdFlg) {
		this.pushMsgReqdFlg = pushMsgReqdFlg;
	}

	public String getRgnNam() {
		return rgnNam;
	}

	public void setRgnNam(String rgnNam) {
		this.rgnNam = rgnNam;
	}

	public String getRsltSbDirctyNam() {
		return rsltSbDirctyNam;
	}

	public void setRsltSbDirctyNam(String rsltSbDirctyNam) {
		this.rsltSbDirctyNam = rsltSbDirctyNam;
	}

	public String getTstgPmgId() {
		return tstgPmgId;
	}

	public void setTstgPmgId(String tstgPmgId) {
		this.tstgPmgId = tstgPmgId;
	}
}
