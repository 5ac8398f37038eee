/*
 * Sends cache proxy status and admin alerts through one AlertPoster, chosen at construction as a
 * UAS or an STN poster. A UAS reply carrying the shutdown response code is turned into
 * ShutdownCommandReceived. When either URL is null, or after shutdown, the poster is null and
 * every send returns without posting. STN replies are never checked for the shutdown code.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

import java.io.UnsupportedEncodingException;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.common.alert.AlertPoster;
import org.synorel.ibt.delivery.common.alert.STNAlertPoster;
import org.synorel.ibt.delivery.common.alert.UASAlertPoster;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPStatusCommunicationImpl implements CPStatusCommunication {
	
	private static Logger LOGGER =  LoggerFactory.getLogger(CPStatusCommunicationImpl.class);
	
	/**
	 * Null means posting is off: one of the URLs was not supplied, or shutdown was called.
	 */
	private AlertPoster poster;	
	/**
	 * Label used only in log lines, either UAS or STN.
	 */
	private String dest;
			
	public CPStatusCommunicationImpl(String externalCacheProxyID, String directStatusAlertURL, String directAdminAlertURL) {
		this(externalCacheProxyID, directStatusAlertURL, directAdminAlertURL, false);
	}
	
	public CPStatusCommunicationImpl(String externalCacheProxyID, String directStatusAlertURL, String directAdminAlertURL, boolean isUAS) {
		if(directStatusAlertURL != null && directAdminAlertURL != null) {
			// The component name differs in case by poster type: "Cache" for UAS, "cache" for STN.
			if(isUAS)
			{
				poster = new UASAlertPoster(externalCacheProxyID, "Cache", directStatusAlertURL,
						directAdminAlertURL);
				dest = "UAS";
				LOGGER.info("CPStatusCommunicationImpl : Created UASAlertPoster");
			}else{
				poster = new STNAlertPoster(externalCacheProxyID, "cache", directStatusAlertURL,
						directAdminAlertURL);
				dest = "STN";
				LOGGER.info("CPStatusCommunicationImpl : Created STNAlertPoster");
		    }
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.cacheproxy.client.communication.CPStatusCommunication#sendStatusDirect(org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus)
	 */
	public void sendStatusDirect(CacheProxyStatus status) throws ShutdownCommandReceived {
		postDirect(status);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.cacheproxy.client.communication.CPStatusCommunication#shutdown()
	 */
	public void shutdown() {
		poster = null;
	}

	/*
	 * Posts the status alert and admin alert directly
	 */
	private void postDirect(CacheProxyStatus status) throws ShutdownCommandReceived {
		String response = "";
		
		if (poster != null) {
			StatusAlert statusAlert = status.getStatusAlert();
			if (statusAlert != null) {
				LOGGER.info("Posting status alert to " + dest + ": " + statusAlert);
				response = poster.postStatus(statusAlert);
				LOGGER.info("Done posting status alert to " + dest);
			}
			AdminAlert adminAlert = status.getAdminAlert();
			if (adminAlert != null) {
				LOGGER.info("Posting admin alert to " + dest + ": " + adminAlert);
				response = poster.postAlert(adminAlert);
				LOGGER.info("Done posting admin alert to " + dest);
			}
		
			// With both alerts present, response holds the admin alert's reply after the second
			// post, so that reply is the one checked; a null or empty reply never triggers
			// shutdown.
			if(response != null && !"".equals(response)
					&& poster instanceof UASAlertPoster && shutdownCommandReceived(response)) {
				throw new ShutdownCommandReceived();
			}
		}
	}	
	
	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.cacheproxy.client.communication.CPStatusCommunication#postAdminAlert(org.synorel.ibt.delivery.common.componentdata.AdminAlert)
	 */
	public void postAdminAlert(AdminAlert alert) throws ShutdownCommandReceived {
		if (poster == null) {
			return;
		}
		String response = poster.postAlert(alert);
	
		if(response != null && !"".equals(response)
				&& poster instanceof UASAlertPoster && shutdownCommandReceived(response)) {
			throw new ShutdownCommandReceived();
		}
	}
	
	private boolean shutdownCommandReceived(String response) {
		boolean retVal = false;
		
		String toLookFor = "";
		toLookFor = toLookFor + "<ResponseCode>";
		toLookFor = toLookFor + "0002";
		toLookFor = toLookFor + "</ResponseCode>";
		
		// Plain substring search for <ResponseCode>0002</ResponseCode> anywhere in the reply, e.g.
		// a reply containing <ResponseCode>0001</ResponseCode> returns false.
		if(response.indexOf(toLookFor) != -1) {
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * The type word and code depend on the poster: UAS uses "Status" or "Alert", STN uses "status"
	 * or "alert", each with the code getter shown. Returns null when the poster is null; any other
	 * alert type, null included, throws IllegalArgumentException because every instanceof test
	 * fails.
	 */
	String toPostFormat(Object alert) throws UnsupportedEncodingException {
		String postFormat = null;
		
		if(alert instanceof StatusAlert) {
			if(poster instanceof UASAlertPoster) {
				postFormat = ((UASAlertPoster) poster).alertToPostFormat("Status",
						((StatusAlert) alert).getPrometricCode());
			} else if(poster instanceof STNAlertPoster) {
				postFormat = ((STNAlertPoster) poster).alertToPostFormat("status",
						((StatusAlert) alert).getSTNCode());
			}
		} else if(alert instanceof AdminAlert) {
			if(poster instanceof UASAlertPoster) {
				postFormat = ((UASAlertPoster) poster).alertToPostFormat("Alert",
						((AdminAlert) alert).getPrometricCode());
			} else if(poster instanceof STNAlertPoster) {
				postFormat = ((STNAlertPoster) poster).alertToPostFormat("alert",
						((AdminAlert) alert).getSTNCode());
			}
		} else {
			throw new IllegalArgumentException("Unsupported alert type: " + alert);
		}
		
		return postFormat;
	}
	
}
