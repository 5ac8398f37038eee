package org.synorel.skm.core.common.exception;

/**
 * A failure of the SKM system itself.
 */
public class SKMSystemException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public SKMSystemException() {
		super();
	}

	public SKMSystemException(String message) {
		super(message);
	}

	public SKMSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public SKMSystemException(Throwable cause) {
		super(cause);
	}
}
