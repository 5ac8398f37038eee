package org.synorel.ibt.delivery.server.common.exception;

/**
 * This exception indicates that a method is called but not implemented
 */
public class MethodNotImplementedException extends RuntimeException {

	/**
	 * Unchecked, so a stub method can throw it without changing its signature.
	 */
	private static final long serialVersionUID = 8716257529682739674L;

	/**
	 * Constructor
	 * @param message
	 */
	public MethodNotImplementedException(String message) {
		super(message);
	}

}
