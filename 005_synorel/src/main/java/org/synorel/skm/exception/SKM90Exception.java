package org.synorel.skm.exception;

/**
 * Root of the SKM scoring exceptions.
 */
public class SKM90Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public SKM90Exception() {
		super();
	}

	public SKM90Exception(String message) {
		super(message);
	}

	public SKM90Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public SKM90Exception(Throwable cause) {
		super(cause);
	}
}
