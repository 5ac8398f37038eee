/*
 * Serializable value holding one message queued for a cache proxy: an admin code, a program code,
 * a subject and the message text. All four are fixed at construction and exposed only through
 * getters.
 */
package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * This is an object class holding all information for a IAS Message.
 */
public class IASMessage implements Serializable {
	private String stnAdminCode;
	private String stnProgramCode;
	private String subject;
	private String messageText;

	/**
	 * A fixed serialVersionUID lets stored or sent messages deserialize across builds while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -2502947707817467860L;

	public IASMessage (String stnAdminCode, String stnProgramCode, String subject, String messageText) {
		this.stnAdminCode = stnAdminCode;
		this.stnProgramCode = stnProgramCode;
		this.subject = subject;
		this.messageText = messageText;
	}

	public String getAdminCode() {
		return stnAdminCode;
	}
	
	public String getStnProgramCode() {
		return stnProgramCode;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public String getMessageText() {
		return messageText;
	}
}
