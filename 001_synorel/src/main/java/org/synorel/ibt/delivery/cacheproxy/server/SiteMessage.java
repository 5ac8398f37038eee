package org.synorel.ibt.delivery.cacheproxy.server;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.synorel.ibt.delivery.common.STNProgramAdminKey;

/*!
 * CP Class to store a site message.
 *
 */
public class SiteMessage implements Serializable{

	private List<String> programCodeList;
	private List<String> siteCodeList;
	private List<STNProgramAdminKey> adminCodeList;
	private String subject;
	private String messageText;
	private Calendar startTime;
	private Calendar endTime;
	private int messageId;	
	private short msgTypeCde;
	
	private static final long serialVersionUID = -2502947707817467860L;
	
	/**
	 * The site code list, message id and type code are not set here; they stay null, 0 and 0 until
	 * their setters run. The lists and calendars are stored as passed, so later changes by the
	 * caller show through.
	 */
	public SiteMessage(List<String> programCodeList,
			List<STNProgramAdminKey> adminCodeList,
			String subject, String messageText,
			Calendar startTime, Calendar endTime) {
		super();
		this.programCodeList = programCodeList;
		this.adminCodeList = adminCodeList;
		this.subject = subject;
		this.messageText = messageText;
		this.startTime = startTime;
		this.endTime = endTime;
	}	
	
	public List<STNProgramAdminKey> getAdminCodeList() {
		return adminCodeList;
	}

	public void setAdminCodeList(List<STNProgramAdminKey> adminCodeList) {
		this.adminCodeList = adminCodeList;
	}

	/**
	 * @return the programCodeList
	 */
	public List<String> getProgramCodeList() {
		return programCodeList;
	}

	/**
	 * @param programCodeList the programCodeList to set
	 */
	public void setProgramCodeList(List<String> programCodeList) {
		this.programCodeList = programCodeList;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the messageText
	 */
	public String getMessageText() {
		return messageText;
	}

	/**
	 * @param messageText the messageText to set
	 */
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	/**
	 * @return the startTime
	 */
	public Calendar getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public Calendar getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}
	
	/*!
	 * Set message id for site message. 
	 */
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	
	/**
	 * Same value as getMessageId; both read messageId.
	 */
	public int getMesssageId() {
		return this.messageId;
	}



	public short getMsgTypeCde() {
		return msgTypeCde;
	}

	public void setMsgTypeCde(short msgTypeCde) {
		this.msgTypeCde = msgTypeCde;
	}

	public int getMessageId() {
		return messageId;
	}

	public List<String> getSiteCodeList() {
		return siteCodeList;
	}

	public void setSiteCodeList(List<String> siteCodeList) {
		this.siteCodeList = siteCodeList;
	}

	/**
	 * Round-trips a sample message through XStream XML to check that the class serializes and
	 * reads back, including its STNProgramAdminKey list.
	 */
	public static void main(String[] args) {		
		List pgList = new ArrayList();
		pgList.add("CLI");
		pgList.add("GRE");
		
		List admList = new ArrayList();		
		admList.add(new STNProgramAdminKey("GRE", "admin1"));
				
		SiteMessage message = new SiteMessage(pgList, admList,"test", "hello", Calendar.getInstance(), Calendar.getInstance());
		XStream stream = new XStream();
		// XStream reads back only the types it is allowed to; here the project's own.
		stream.allowTypesByWildcard(new String[] {"org.synorel.**"});
		String xml = stream.toXML(message);
		System.out.println(xml);
		
		message = (SiteMessage)stream.fromXML(xml);
		System.out.println("mesage");
	}
}
