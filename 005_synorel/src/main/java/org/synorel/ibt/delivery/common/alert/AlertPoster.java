package org.synorel.ibt.delivery.common.alert;

import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;

/**
 * Contains methods common to posting admin and status alerts.
 *
 */
public interface AlertPoster {
	/**
	 * Milliseconds. Used when ALERT_TIMEOUT_PROP is unset or cannot be parsed.
	 */
	public static final long DEFAULT_ALERT_TIMEOUT = 2000;
	public static final String ALERT_TIMEOUT_PROP = "ibt.alert.poster.timeout";
	/**
	 * 
	 * @param status
	 * @return Response from server
	 */
	String postStatus(StatusAlert status);
	/**
	 * 
	 * @param alert
	 * @return Response form server
	 */
	String postAlert(AdminAlert alert);
}
