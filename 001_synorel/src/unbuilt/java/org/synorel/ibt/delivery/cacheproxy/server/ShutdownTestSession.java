/*
 * Serializable request naming one candidate by candidate id and registration-system id, with a
 * prompt flag fixed at construction. Only the message text can change afterwards, and it stays
 * null until setMsgText runs.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

public class ShutdownTestSession implements Serializable {
	private String candidateId;
	private String regSysId;
	private boolean isPrompt;
	private String msgText;
	
	/**
	 * Earlier serialized instances read back only while this value matches.
	 */
	private static final long serialVersionUID = -32153500796093510L;
	
	public ShutdownTestSession(String candidateId, String regSysId, boolean isPrompt) {
		super();
		this.candidateId = candidateId;
		this.regSysId = regSysId;
		this.isPrompt = isPrompt;
	}

	public String getCandidateId() {
		return candidateId;
	}

	public String getRegSysId() {
		return regSysId;
	}

	public boolean isPrompt() {
		return isPrompt;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}	
	
	/**
	 * Each field goes on its own tab-indented line, and an unset msgText prints as null.
	 */
	public String toString() {
		StringBuffer sf = new StringBuffer("ShutdownTestSession\n");
		sf.append("\tcandidateId = ").append(candidateId).append("\n");
		sf.append("\tregSysId = ").append(regSysId).append("\n");
		sf.append("\tisPrompt = ").append(isPrompt).append("\n");
		sf.append("\tmsgText = ").append(msgText).append("\n");
		return sf.toString();
	}
}
