package org.synorel.ibt.delivery.cacheproxy.client.communication;

/**
 * Thrown when a shutdown command has been received in response to a posted alert.
 */
@SuppressWarnings("serial")
public class ShutdownCommandReceived extends Throwable {

	/**
	 * Constructor
	 */
	public ShutdownCommandReceived() {
		super();
	}
}
