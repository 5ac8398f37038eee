package org.synorel.skm.exception;

/**
 * Scoring data that can't be found.
 */
public class SKM90DataNotFoundException extends SKM90Exception {

	private static final long serialVersionUID = 1L;

	public SKM90DataNotFoundException() {
		super();
	}

	public SKM90DataNotFoundException(String message) {
		super(message);
	}

	public SKM90DataNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public SKM90DataNotFoundException(Throwable cause) {
		super(cause);
	}
}
