/*
 * Checked exception for collector code: Payload.create throws it for invalid arguments and wraps
 * any IOException raised while zipping files.
 */
package org.synorel.ibt.delivery.common.collector;

public final class CollectorException extends Exception {
	private static final long serialVersionUID = -8872463170966909027L;

	public CollectorException() {
	}

	public CollectorException(String message, Throwable cause) {
		super(message, cause);
	}

	public CollectorException(String message) {
		super(message);
	}

	public CollectorException(Throwable cause) {
		super(cause);
	}

}
