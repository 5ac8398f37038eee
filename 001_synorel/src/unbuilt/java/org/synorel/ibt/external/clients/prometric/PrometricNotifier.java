/*
 * Sends text messages to a SOAP admin-message endpoint with bounded retries. The constructor
 * builds a stub for the endpoint, replaces the timeout and attempt defaults with server-property
 * values, and may load a list of endpoints to skip. sendMessage runs each attempt on a fresh
 * SenderThread, waits up to the timeout and then retries until an attempt completes or the attempt
 * count is used up. The last thread's response is returned. Each thread writes its text into
 * single-element arrays owned by the notifier and reports its outcome to a monitor shared by all
 * notifiers.
 */
package org.synorel.ibt.external.clients.prometric;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrometricNotifier extends PrometricNotifierData {
   private static final Logger LOG = LoggerFactory.getLogger(PrometricNotifier.class);
   private static ServiceStatusMonitor monitor = new ServiceStatusMonitor("PrometricNotifier",true);
   /**
    * Static, so a list loaded by one instance stays in force for later ones; entries are matched
    * against the lowercased endpoint.
    */
   private static List<String> prometricSkipUrls = new ArrayList<String>();
   
   
   
   /*================================================*
    *             Data Members                       *
    *================================================*/
   private ArrayOfString messages;
   private ArrayOfString additionalInfo;
   private AdminMessageSoapStub stub;
   
   /*================================================*
    *             Constructor                        *
    *================================================*/
   public PrometricNotifier(String url, String messageType, String siteCode, String labCode, String sourceType, String sourceId) throws Exception {
      super(url,messageType,siteCode,labCode,sourceType,sourceId);
      init();
   }
   
   
   private void init() throws Exception {
	   AdminMessageLocator locator = new AdminMessageLocator();
	   locator.setAdminMessageSoapEndpointAddress(getEndpoint());
	   AdminMessageSoap soapMessage=locator.getAdminMessageSoap(new URL(getEndpoint()));
	   stub = (AdminMessageSoapStub)locator.getPort(soapMessage.getClass());
	   // The server properties are expected as a Properties object in the system property map; if
	   // that entry is missing, prp is null and construction fails with an exception.
	   Properties prp=(Properties)System.getProperties().get("ibt.server.properties");
	   // A non-numeric value makes parseInt throw out of the constructor; the current defaults are
	   // passed as strings so a missing key keeps them.
	   setNotificationTimeout(Integer.parseInt(prp.getProperty(PROP_PROMETRIC_NOTIFICATION_TIMEOUT,""+getNotificationTimeout())));
	   setNotificationAttempts(Integer.parseInt(prp.getProperty(PROP_PROMETRIC_NOTIFICATION_ATTEMPTS, ""+getNotificationAttempts())));
	   messages = new ArrayOfString(new String[]{""});
	   additionalInfo = new ArrayOfString(new String[]{""});
	   // When the feature is off, the static list keeps whatever it held before, which is empty
	   // until some instance loads it.
	   if(ServerProperties.isPrometricSkipUrlsEnable())
		   	prometricSkipUrls=ServerProperties.getPrometricSkipUrlList();
   }
   
   
   /*================================================*
    *             Public APIs                        *
    *================================================*/
   public synchronized MessageResponse sendMessage(String message) {
	   return sendMessage(message,"NA",getNotificationTimeout());
   }
   public synchronized MessageResponse sendMessage(String message, String details) {
	   return sendMessage(message,details,getNotificationTimeout());
   }
   public synchronized MessageResponse sendMessage(String message, String details, int timeout) {
	   // This first thread is never started; its incomplete flag is true, so the loop always
	   // enters its first attempt. For example, with 3 attempts and 2000 ms, a first attempt that
	   // times out is interrupted, a second that succeeds clears incomplete, and at i=3 the loop
	   // breaks and returns the second response.
	   SenderThread sender=new SenderThread(message, details, timeout);
	   for (int i=1;i<=getNotificationAttempts();i++) {
		   if (!sender.isIncomplete())
			   break;
		   try {
			   sender=new SenderThread(message,details,timeout);
			   sender.setAttemptNumber(i);
			   sender.start();
			   // The wait is bounded by the same timeout given to the stub, so a hung call costs
			   // at most about attempts × timeout overall.
			   sender.join(timeout);
			   if(sender.isIncomplete()) {
				   LOG.error("PrometricNotifier : Attempt [{}] Incomplete, timed-out",i);
				   sender.interrupt();
			   }
		   } catch (Throwable t) {
			   t.printStackTrace();
		   }
	   }
	   
	   // Null when no attempt finished, including skipped endpoints: a skip leaves incomplete
	   // true, so every attempt runs and logs the skip again.
	   return sender.getResponse();
   }
   
   
   
   /**
    * Inner class so each thread can use the enclosing notifier's stub, arrays and message fields.
    */
   class SenderThread extends Thread {
	   private String msg;
	   private String details;
	   private MessageResponse response;
	   private boolean incomplete=true;
	   private int timeout;
	   private int attemptNumber;
	   
	   public void setAttemptNumber(int newAttemptNumber) {
		   attemptNumber=newAttemptNumber;
	   }
	   
	   public MessageResponse getResponse() {
		   return response;
	   }
	   
	   public boolean isIncomplete() {
		   return incomplete;
	   }
	   
	   SenderThread(String msg, String details, int timeout) {
		   this.msg=msg;
		   this.details=details;
		   this.timeout=timeout;
	   }
	   
	   public void run() {
	      try {
	    	 // Cleared first so the finally block sees only this attempt's outcome.
	    	 response=null;  
	    	 incomplete = true;   
	         monitor.requestStarted(getEndpoint());
	         
	         messages.setString(0, msg);
	         additionalInfo.setString(0, details);
	         
	         LOG.info("PrometricNotifier : Sending message : [ AttemptNumber={}, MessageType={}, ClientCode={},SiteCode={},LabCode={}, EndPoint={}, SourceType={}, SourceId={}, Message={}, Details={} ]",
	     			new Object[]{attemptNumber,getMessageType(),getClientCode(),getSiteCode(),getLabCode(),getEndpoint(),getSourceType(),getSourceId(),msg,details});
	         
	         // Only the endpoint is lowercased, so a skip entry matches only if it is stored in
	         // lowercase.
	         if(prometricSkipUrls.contains(getEndpoint().toLowerCase())){
	        	 LOG.info("PrometricNotifier : URL IN SKIP LIST...SKIPPING MESSAGE SENDING : [ AttemptNumber={}, MessageType={}, ClientCode={},SiteCode={},LabCode={}, EndPoint={}, SourceType={}, SourceId={}, Message={}, Details={} ]",
	     			new Object[]{attemptNumber,getMessageType(),getClientCode(),getSiteCode(),getLabCode(),getEndpoint(),getSourceType(),getSourceId(),msg,details});

	         }else{
		         stub.setTimeout(timeout);
		         response = stub.sendMessageList(
		             getMessageType(), getClientCode(), getSiteCode(), getLabCode(), 
		             getSourceType(), getSourceId(), messages, additionalInfo);
		         
		         LOG.info("PrometricNotifier : Attempt [{}], ResponseCode ['{}'],ResponseText ['{}']",
		        		 new Object[]{attemptNumber,response.getResponseCode(),response.getResponseText()});
		         
		         // Reached only after the call returned and the response was logged; any exception
		         // leaves the flag true so another attempt follows.
		         incomplete=false;
	         }
	      } catch (Exception e) {
	          // String.valueOf turns a null message into "null", and newlines are replaced so the
	          // error stays on one log line.
	          LOG.error("PrometricNotifier : Attempt ["+attemptNumber+"] : Error : ["+e.getClass()+", "+String.valueOf(e.getMessage()).replaceAll("\n", " ")+"]");
	    	 LOG.error("PrometricNotifier : Sending message : [ AttemptNumber={}, MessageType={}, ClientCode={},SiteCode={},LabCode={}, EndPoint={}, SourceType={}, SourceId={}, Message={}, Details={}, ERROR---->> ]",
	     			new Object[]{attemptNumber,getMessageType(),getClientCode(),getSiteCode(),getLabCode(),getEndpoint(),getSourceType(),getSourceId(),msg,details,e.getMessage()},e);
	      } finally {
	    	  // Success needs a response whose code is not RESP_CODE_ERROR; exceptions and skipped
	    	  // sends leave response null and are recorded as failures.
	    	  if((response!=null)&&(!response.getResponseCode().equals(PrometricNotifierData.RESP_CODE_ERROR)))
	    		  monitor.requestEnded(true);
	    	  else
	    		  monitor.requestEnded(false);
	      }
	   }
   }

/**
 * Exposes the monitor shared by every notifier.
 */
public static ServiceStatusMonitor getServiceStatusMonitor(){
	return monitor;
}

}
