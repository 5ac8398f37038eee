package org.synorel.skm.exception;

/**
 * An object of the wrong type for the scoring operation.
 */
public class SKM90ObjectTypeException extends SKM90Exception {

	private static final long serialVersionUID = 1L;

	public SKM90ObjectTypeException() {
		super();
	}

	public SKM90ObjectTypeException(String message) {
		super(message);
	}

	public SKM90ObjectTypeException(String message, Throwable cause) {
		super(message, cause);
	}

	public SKM90ObjectTypeException(Throwable cause) {
		super(cause);
	}
}
