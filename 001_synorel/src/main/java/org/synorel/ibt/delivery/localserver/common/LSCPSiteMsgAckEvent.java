/*
 * Serializable acknowledgement carrying a message id and the program-admin keys it applies to. The
 * no-arg constructor leaves the id at 0 and the list null until the setters run.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;

public class LSCPSiteMsgAckEvent implements Serializable{
	private List<ProgramAdminKey> adminList;
	private int msgId;

	public LSCPSiteMsgAckEvent() {
		super();
	}

	/**
	 * The message id comes first and the admin list second.
	 */
	public LSCPSiteMsgAckEvent(int msgId, List<ProgramAdminKey> adminList) {
		super();
		this.msgId = msgId;
		this.adminList = adminList;
	}

	/**
	 * @return the admins
	 */
	public List<ProgramAdminKey> getAdminList() {
		return adminList;
	}

	/**
	 * @param adminList
	 * the admins to set
	 */
	public void setAdminList(List<ProgramAdminKey> adminList) {
		this.adminList = adminList;
	}
	
	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String toString() {
		// The text is labelled LSCPStatusEvent and holds only the admin list, so two acks for
		// different messages with the same admins log alike.
		return "LSCPStatusEvent[ adminList=" + adminList + "]";
	}
}
