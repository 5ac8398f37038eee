package org.synorel.ibt.delivery.client.communication;

import org.synorel.ibt.delivery.common.componentdata.StatusAlert;

/**
 * The StatusAlertListener interface used by objects interested 
 * in receiving notification of StatusAlert postings. All status
 * alerts are posted to the StatusAlertCommunication singleton
 * object, which then distributes them to all registered listeners.
 * 
 */
public interface StatusAlertListener
{
	/**
	 * The method used by the StatusAlertCommunication singleton to 
	 * notify all registered StatusAlertListener instances when an
	 * alert has been posted. In some cases, this method will be called
	 * as the result of an alert from the test content, but in other 
	 * cases, the test delivery system itself will post an alert to 
	 * itself to keep all subcomponents in synch or to trigger some
	 * appropriate action that is event-driven.
	 * 
	 * @param alert &nbsp; The status alert object that has been posted.
	 */
  public void alertPosted(StatusAlert alert);
}
