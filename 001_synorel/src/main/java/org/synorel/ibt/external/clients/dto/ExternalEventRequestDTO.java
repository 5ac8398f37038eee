package org.synorel.ibt.external.clients.dto;

import java.io.Serializable;

import org.synorel.ibt.external.clients.cpr.Document;

/**
 * An external event (e.g. a center problem report) queued for the external systems, written as JSON.
 */
public class ExternalEventRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uniqueId;
	private String msgType;
	private String msgTitle;
	private String instance;
	private Document reqCprBody;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public Document getReqCprBody() {
		return reqCprBody;
	}

	public void setReqCprBody(Document reqCprBody) {
		this.reqCprBody = reqCprBody;
	}
}
