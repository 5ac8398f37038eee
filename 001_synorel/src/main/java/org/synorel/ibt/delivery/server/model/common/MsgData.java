package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A site message: its type, content, validity period, the sites it goes to and its status.
 */
public class MsgData implements Serializable {
	private static final long serialVersionUID = 872385505979194359L;

	private Long msgId;
	private Short msgTypCde;
	private String msgCntnt;
	private Timestamp strtDte;
	private Timestamp endDte;
	private List<MsgSiteData> msgSiteDataList;
	private List<MsgSiteHist> msgSiteHistList;
	private String createdBy;
	private String updatedBy;
	private String source;
	private String disabledEnabledStr;
	private boolean disabledFlag;
	private Timestamp lastUpdTime;
	private Timestamp createTime;
	private String ndcPushStatus;
	private String ndcPullStatus;

	public MsgData(Long msgId, Short msgTypCde, String msgCntnt, Timestamp strtDte, Timestamp endDte, List<MsgSiteData> msgSiteDataList) {
		this.msgId = msgId;
		this.msgTypCde = msgTypCde;
		this.msgCntnt = msgCntnt;
		this.strtDte = strtDte;
		this.endDte = endDte;
		this.msgSiteDataList = msgSiteDataList;
	}

	public Long getMsgId() {
		return msgId;
	}

	public Short getMsgTypCde() {
		return msgTypCde;
	}

	public String getMsgCntnt() {
		return msgCntnt;
	}

	public Timestamp getStrtDte() {
		return strtDte;
	}

	public Timestamp getEndDte() {
		return endDte;
	}

	public List<MsgSiteData> getMsgSiteDataList() {
		return msgSiteDataList;
	}

	public List<MsgSiteHist> getMsgSiteHistList() {
		return msgSiteHistList;
	}

	public void setMsgSiteHistList(List<MsgSiteHist> msgSiteHistList) {
		this.msgSiteHistList = msgSiteHistList;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDisabledEnabledStr(String disabledEnabledStr) {
		this.disabledEnabledStr = disabledEnabledStr;
	}

	public void setDisabledFlag(boolean disabledFlag) {
		this.disabledFlag = disabledFlag;
	}

	public void setLastUpdTime(Timestamp lastUpdTime) {
		this.lastUpdTime = lastUpdTime;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getNdcPushStatus() {
		return ndcPushStatus;
	}

	public void setNdcPushStatus(String ndcPushStatus) {
		this.ndcPushStatus = ndcPushStatus;
	}

	public String getNdcPullStatus() {
		return ndcPullStatus;
	}

	public void setNdcPullStatus(String ndcPullStatus) {
		this.ndcPullStatus = ndcPullStatus;
	}
}
