package org.synorel.ibt.delivery.cacheproxy.client.communication;

import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;

/**
 * Posts status and admin alerts and reports shutdown commands sent back in reply.
 */
public interface CPStatusCommunication {

	/**
	 * Sends an alert to the server.
	 * @param status Status information containing the alert to send.
	 * @throws ShutdownCommandReceived If a shutdown command was received in response to the alert.
	 */
	public void sendStatusDirect(CacheProxyStatus status) throws ShutdownCommandReceived;
	
	/**
	 * Stops further posting; later sends become no-ops.
	 */
	void shutdown();

	/**
	 * Posts an individual admin alert.  The communication object is responsible for formatting this 
	 * admin alert, according to the communication type.  This method is intended to be used for
	 * one-off alerts that do not fit into a status alert (such as cached active sessions, etc.)
	 */
	public void postAdminAlert(AdminAlert alert) throws ShutdownCommandReceived;
}
