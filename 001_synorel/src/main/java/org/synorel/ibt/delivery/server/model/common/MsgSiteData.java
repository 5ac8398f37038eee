package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

/**
 * A site pattern (test centre code, * for any) a site message is sent to, with its cache proxy.
 */
public class MsgSiteData implements Serializable {
	private static final long serialVersionUID = 919104104518439572L;

	private Long msgId;
	private String tstCntrPatrnCde;
	private String cpId;

	public MsgSiteData(Long msgId, String tstCntrPatrnCde) {
		this.msgId = msgId;
		this.tstCntrPatrnCde = tstCntrPatrnCde;
	}

	public Long getMsgId() {
		return msgId;
	}

	public String getTstCntrPatrnCde() {
		return tstCntrPatrnCde;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}
}
