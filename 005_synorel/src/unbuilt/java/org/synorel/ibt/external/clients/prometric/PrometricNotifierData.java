/*
 * Holds the constants and per-notifier settings that the notifier sends with each message:
 * endpoint, message type, client, site, lab and source fields, plus the timeout and attempt count.
 * The constructor sets every field except the two numeric settings, which keep their defaults
 * until changed.
 */
package org.synorel.ibt.external.clients.prometric;

import java.io.Serializable;

public class PrometricNotifierData implements Serializable {
	
	public static final String RESP_CODE_SUCCESS = "0000";
	/**
	 * The notifier counts a reply as failed only when its code equals this one; any other code,
	 * including unknown ones, counts as success.
	 */
	public static final String RESP_CODE_ERROR = "0001";
	public static final String RESP_CODE_CP_SHUTDOWN = "0002";
	
	public static final String MESSAGE_TYPE_ALERT = "ALERT";
	public static final String MESSAGE_TYPE_STATUS = "STATUS";
	
	public static final String SOURCE_TYPE_CACHE = "CACHE";
	public static final String SOURCE_TYPE_EVENT = "EVENT";
	
	/**
	 * The notifier reads these property keys at construction to override the two defaults below.
	 */
	public static final String PROP_PROMETRIC_NOTIFICATION_TIMEOUT="ibt.external.clients.prometric.notification.timeout";
	public static final String PROP_PROMETRIC_NOTIFICATION_ATTEMPTS="ibt.external.clients.prometric.notification.attempts";

	private String endpoint;
	private String messageType;
	private String clientCode;
	private String siteCode;
	private String labCode;
	private String sourceType;
	private String sourceId;
	/**
	 * The notifier uses this as milliseconds, both for the thread wait and for the SOAP call
	 * timeout; 3 attempts at 2000 give roughly 6 seconds at most per send.
	 */
	private int notificationTimeout = 2000;
	private int notificationAttempts = 3;

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getLabCode() {
		return labCode;
	}

	public void setLabCode(String labCode) {
		this.labCode = labCode;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public int getNotificationTimeout() {
		return notificationTimeout;
	}

	public void setNotificationTimeout(int notificationTimeout) {
		this.notificationTimeout = notificationTimeout;
	}

	public int getNotificationAttempts() {
		return notificationAttempts;
	}

	public void setNotificationAttempts(int notificationAttempts) {
		this.notificationAttempts = notificationAttempts;
	}
	
	public PrometricNotifierData(String endpoint, String messageType, String siteCode, String labCode, String sourceType, String sourceId )
	{
		setEndpoint(endpoint);
		setMessageType(messageType);
		// The client code is always this fixed value and is not taken from a constructor
		// parameter.
		setClientCode("ETS");
		setSiteCode(siteCode);
		setLabCode(labCode);
		setSourceType(sourceType);
		setSourceId(sourceId);							
	}
}
