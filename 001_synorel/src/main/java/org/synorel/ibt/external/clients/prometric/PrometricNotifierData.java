/*
 * Serializable holder for the fields sent with each notifier message: endpoint, message type,
 * client, site and lab codes, and source type and id. It also holds the per-message timeout and
 * the number of send attempts, with defaults that a subclass can replace from server properties.
 * Constants name the response codes, message and source types, and the property keys for those two
 * settings. The constructor fills everything except the timeout and attempts, and it fixes the
 * client code instead of taking it as a parameter.
 */
package org.synorel.ibt.external.clients.prometric;

import java.io.Serializable;

/**
 * Holds the data used for sending messages to prometric
 */
public class PrometricNotifierData implements Serializable {
   /**
    * Only RESP_CODE_ERROR makes PrometricNotifier report a failed request to its monitor; any
    * other code, including the shutdown code, counts as success.
    */
   public static final String RESP_CODE_SUCCESS         = "0000";
   public static final String RESP_CODE_ERROR           = "0001";
   public static final String RESP_CODE_CP_SHUTDOWN     = "0002";
   
   public static final String MESSAGE_TYPE_ALERT        = "ALERT"; 
   public static final String MESSAGE_TYPE_STATUS       = "STATUS";
   
   public static final String SOURCE_TYPE_CACHE         = "CACHE";
   public static final String SOURCE_TYPE_EVENT         = "EVENT";
   
   /**
    * Read by PrometricNotifier.init from the Properties object stored under
    * "ibt.server.properties", falling back to the field defaults below.
    */
   public static final String PROP_PROMETRIC_NOTIFICATION_TIMEOUT="ibt.external.clients.prometric.notification.timeout";
   public static final String PROP_PROMETRIC_NOTIFICATION_ATTEMPTS="ibt.external.clients.prometric.notification.attempts";
   
   /*================================================*
    *             Data Members                       *
    *================================================*/
	private String endpoint;
	private	String messageType;
	private	String clientCode;
	private	String siteCode;
	private	String labCode;
	private	String sourceType;
	private	String sourceId;
	/**
	 * Milliseconds, since PrometricNotifier passes it both to the stub timeout and to Thread.join;
	 * with 0, join would wait without limit.
	 */
	private int notificationTimeout=2000;
	/**
	 * Upper bound on send attempts; with 0 or less, no attempt runs and sendMessage returns null.
	 */
	private int notificationAttempts=3;
	
	/*================================================*
	 *             Data Accessor Methods              *
	 *================================================*/
	public String getEndpoint() {
		return endpoint;
	}
	public void setEndpoint(String newEndpoint) {
		this.endpoint=newEndpoint; 
	}
	
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String newMessageType) {
		this.messageType=newMessageType;
	}
	
	public String getClientCode() {
		return clientCode;
	}
	public void setClientCode(String newClientCode) {
		this.clientCode=newClientCode; 
	}
	
	public String getSiteCode() {
		return siteCode;
	}
	public void setSiteCode(String newSiteCode) {
		this.siteCode=newSiteCode; 
	}
	
	public String getLabCode() {
		return labCode;
	}
	public void setLabCode(String newLabCode) {
		this.labCode=newLabCode; 
	}
	
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String newSourceType) {
		this.sourceType=newSourceType; 
	}
	
	public String getSourceId() {
		return sourceId;
	}
	
	public void setSourceId(String newSourceId) {
		this.sourceId=newSourceId; 
	}
	
	public int getNotificationTimeout() {
		return notificationTimeout;
	}
	
	public void setNotificationTimeout(int newNotificationTimeout) {
		this.notificationTimeout=newNotificationTimeout;
	}
	
	public int getNotificationAttempts() {
		return notificationAttempts;
	}
	
	public void setNotificationAttempts(int newNotificationAttempts) {
		this.notificationAttempts=newNotificationAttempts;
	}
	
   /*================================================*
    *             Constructor                        *
    *================================================*/
   public PrometricNotifierData(String url, String messageType, String siteCode, String labCode, String sourceType, String sourceId) {
	  setEndpoint(url);
	  setMessageType(messageType);
	  // The client code is a fixed literal, so each message from any instance carries the same
	  // value.
	  setClientCode("ETS");
	  setSiteCode(siteCode);
	  setLabCode(labCode);
	  setSourceType(sourceType);
	  setSourceId(sourceId);
   }
}
