/*
 * Carries the candidate's session to shut down, identified by candidate id and registration system
 * id, plus a prompt flag. The constructor fixes these, and the message text is the only field that
 * can change afterwards.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * Remote operation that shuts down a candidate's test session.
 */
public class ShutdownTestSession implements Serializable {

    private String candidateId;
    private String regSysId;
    private boolean isPrompt;
    /**
     * The constructor leaves this null, and only setMsgText fills it, so the getter and toString
     * see null until then.
     */
    private String msgText;
    
	private static final long serialVersionUID = -32153500796093510L;

	public ShutdownTestSession(String candidateId, String regSysId, boolean isPrompt) {
        this.candidateId = candidateId;
        this.isPrompt = isPrompt;
        this.regSysId = regSysId;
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
	 * Lists every field on its own tab-indented name = value line, with an unset message printed
	 * as null.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("ShutdownTestSession");
		sb.append("\n\t");
		sb.append("candidateId").append(" = ").append(candidateId).append("\n");
		sb.append("\t");
		sb.append("regSysId").append(" = ").append(regSysId).append("\n");
		sb.append("\t");
		sb.append("isPrompt").append(" = ").append(isPrompt).append("\n");
		sb.append("\t");
		sb.append("msgText").append(" = ").append(msgText).append("\n");
		return sb.toString();
	}
}
