package org.synorel.skm.exception;

/**
 * A scoring data value that is out of range or invalid.
 */
public class SKM90DataValueException extends SKM90Exception {

	private static final long serialVersionUID = 1L;

	public SKM90DataValueException() {
		super();
	}

	public SKM90DataValueException(String message) {
		super(message);
	}

	public SKM90DataValueException(String message, Throwable cause) {
		super(message, cause);
	}

	public SKM90DataValueException(Throwable cause) {
		super(cause);
	}
}
