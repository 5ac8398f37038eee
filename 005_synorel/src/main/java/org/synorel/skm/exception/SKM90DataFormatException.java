package org.synorel.skm.exception;

/**
 * Scoring data that is not in the expected format.
 */
public class SKM90DataFormatException extends SKM90Exception {

	private static final long serialVersionUID = 1L;

	public SKM90DataFormatException() {
		super();
	}

	public SKM90DataFormatException(String message) {
		super(message);
	}

	public SKM90DataFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public SKM90DataFormatException(Throwable cause) {
		super(cause);
	}
}
