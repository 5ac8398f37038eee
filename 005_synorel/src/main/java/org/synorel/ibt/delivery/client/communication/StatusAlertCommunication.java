package org.synorel.ibt.delivery.client.communication;

import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.plugin.client.Service;

/**
 * Interface for an object that handles communication of StatusAlerts to all 
 * subcomponents and to the server.
 */
public interface StatusAlertCommunication extends Service
{
	/**
	 * Adds the given StatusAlert listener object.
	 * @param asl The listener to be added.
	 */
	public void addStatusAlertListener(StatusAlertListener asl);

	/**
	 * Removes the given StatusAlert listener object.
	 * @param asl The listener to be removed.
	 */
	public void removeStatusAlertListener(StatusAlertListener asl);

	/**
	 * Posts an status alert to the status alert communication.
	 * 
	 * @param alert &nbsp; The status alert object to be posted, which is assumed to be 
	 * an already formatted document and ready for storage and/or display in the test delivery server.
	 */
	public void postStatusAlert(StatusAlert alert);
}
