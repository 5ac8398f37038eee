/*
 * Sends a text message to a SOAP admin-message service and retries each attempt under a time
 * limit. The constructor stores the send parameters through the parent data class. It then builds
 * the SOAP stub and overrides the timeout and attempt count from the server properties. Each
 * sendMessage call runs one SendAttempt thread per try, waits up to the timeout for it, and stops
 * once a thread finishes without error or the attempts run out. All instances report each try to
 * one shared status monitor, and an instance's single-slot message arrays are shared by its
 * attempt threads.
 */
package org.synorel.ibt.external.clients.prometric;

import java.net.URL;
import java.util.Properties;

import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrometricNotifier extends PrometricNotifierData 
{
	private static final Logger logger = LoggerFactory.getLogger(PrometricNotifier.class);
	/**
	 * Static, so every notifier reports into this same monitor, which getServiceStatusMonitor
	 * exposes.
	 */
	private static  ServiceStatusMonitor statusMonitor = new ServiceStatusMonitor("PrometricNotifier", true );
	
	private ArrayOfString messages;
	private ArrayOfString additionalInfo;
	private AdminMessageSoapStub stub;

	public PrometricNotifier(String endpoint, String messageType, String siteCode, String labCode, String sourceType, String sourceId ) throws Exception 
	{
		super(endpoint, messageType, siteCode, labCode, sourceType, sourceId);
		initialize();
	}
	
	private void initialize() throws Exception 
	{
		AdminMessageLocator adminMessageLocator = new AdminMessageLocator();	
		adminMessageLocator.setAdminMessageSoapEndpointAddress(getEndpoint());
		AdminMessageSoap adminMessageSoap = adminMessageLocator.getAdminMessageSoap(new URL(getEndpoint()));
		stub = (AdminMessageSoapStub)adminMessageLocator.getPort(adminMessageSoap.getClass());
		// The system properties must hold a Properties object under this key; a missing key or
		// another type makes construction throw.
		Properties serverProps = (Properties) System.getProperties().get("ibt.server.properties");
		// Falls back to the current value, which is 2000 or 3 from the parent unless changed; a
		// non-numeric setting makes parseInt throw out of the constructor.
		setNotificationTimeout(Integer.parseInt( serverProps.getProperty(PrometricNotifierData.PROP_PROMETRIC_NOTIFICATION_TIMEOUT, getNotificationTimeout() + "") ) );
		setNotificationAttempts(Integer.parseInt( serverProps.getProperty(PrometricNotifierData.PROP_PROMETRIC_NOTIFICATION_ATTEMPTS, getNotificationAttempts() + "") ));
		// Each array has one slot, which every attempt overwrites before it sends.
		messages = new ArrayOfString(new String[] {""});
		additionalInfo = new ArrayOfString(new String[] {""});
	}
	
	
	public synchronized MessageResponse sendMessage(String message) 
	{
		// "NA" is sent as the additional info when the caller gives none.
		return sendMessage(message, "NA", getNotificationTimeout());
	}
	
	public synchronized MessageResponse sendMessage(String message, String info) 
	{
		return sendMessage(message, info, getNotificationTimeout());
	}
	
	public synchronized MessageResponse sendMessage(String message, String info, int timeout) 
	{
		// This first object starts out in progress only so the loop is entered; if the attempt
		// count is zero or less, its null response is returned.
		SendAttempt sendAttempt = new SendAttempt(message, info, timeout);
		// With the defaults 3 and 2000, a try that throws or runs past 2000 ms leaves inProgress
		// true, so another try starts, up to three in all; the first try that ends without an
		// exception stops the loop.
		for(int attempt = 1; ((attempt <= getNotificationAttempts()) && sendAttempt.isInProgress()) ; attempt++ )
		{
			try 
			{
				sendAttempt = new SendAttempt(message, info, timeout);
				sendAttempt.setAttempt(attempt);
				sendAttempt.start();
				// Waits at most timeout milliseconds; the returned value is the last attempt's
				// response as read after the loop, null when that attempt had no reply by then.
				sendAttempt.join(timeout);
				if(sendAttempt.isInProgress())
				{
					logger.error("PrometricNotifier : Attempt [{}] Incomplete, timed-out" , attempt );
					sendAttempt.interrupt();
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		return sendAttempt.getResponse();
	}
	
	class SendAttempt extends Thread
	{
		private String message;
		private String info;
		private MessageResponse response;
		private boolean inProgress = true;
		private int timeout;
		private int attempt;

		public void setAttempt(int attempt) {
			this.attempt = attempt;
		}

		public MessageResponse getResponse() {
			return response;
		}

		public boolean isInProgress() {
			return inProgress;
		}

		SendAttempt(String message, String info, int timeout)
		{
			this.message = message;
			this.info = info;
			this.timeout = timeout;
		}
		
		@Override
		public void run() 
		{
			try 
			{
				// Reset first so that sendMessage sees the attempt as unfinished until a reply
				// arrives.
				response = null;
				inProgress = true;
				statusMonitor.requestStarted(getEndpoint() );
				messages.setString(0, message);
				additionalInfo.setString(0, info);
				logger.info("PrometricNotifier : Attempt [{}], Sending message : "
						+ "[ '{}','{}','{}','{}','{}','{}','{}','{}' ]", 
						new Object[]{ attempt, getMessageType(), getClientCode(), getSiteCode(), getLabCode(), 
												getSourceType(), getSourceId(), message, info });
				logger.info("PrometricNotifier : ( at [ '{}' ]", getEndpoint());
				stub.setTimeout(timeout);
				// Blocks until the service replies or the stub timeout expires; that timeout uses
				// the same value as the join wait.
				response = stub.sendMessageList(getMessageType(), getClientCode(), getSiteCode(), getLabCode(), 
						getSourceType(), getSourceId(), messages, additionalInfo);				
				logger.info("PrometricNotifier : Attempt [{}], ResponseCode ['{}'],ResponseText ['{}']", 
						new Object[]{attempt, response.getResponseCode(), response.getResponseText() });
				// Reached only when the call and its logging succeed; any exception leaves the
				// attempt in progress, so another try follows.
				inProgress = false;
			} 
			catch(Exception e) 
			{
				logger.error("PrometricNotifier : Attempt [" + attempt + "] : Error : [" + e.getClass() + ", " + e.getMessage().replaceAll("\n", " ") + "]");
			}
			finally
			{
				// any response other than the error code counts as a successful request
				if(response!=null && !response.getResponseCode().equals(RESP_CODE_ERROR))
					statusMonitor.requestEnded(true);
				else
					statusMonitor.requestEnded(false);
			}
		}
	}
	
	public static ServiceStatusMonitor getServiceStatusMonitor() {
		return statusMonitor;
	}	
}
