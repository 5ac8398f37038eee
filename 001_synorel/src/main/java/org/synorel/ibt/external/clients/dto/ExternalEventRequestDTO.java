package org.synorel.ibt.external.clients.dto;

import org.synorel.ibt.external.clients.cpr.Document;

import java.io.Serializable;

/**
 * ExternalEventRequestDTO.
 */
public class ExternalEventRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String instance;
	private String msgType;
	private Document reqCprBody;
	private String uniqueId;

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public Document getReqCprBody() {
		return reqCprBody;
	}

	public void setReqCprBody(Document reqCprBody) {
		this.reqCprBody = reqCprBody;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
