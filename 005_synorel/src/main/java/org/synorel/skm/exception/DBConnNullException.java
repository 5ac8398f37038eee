package org.synorel.skm.exception;

/**
 * No database connection for reading scoring data.
 */
public class DBConnNullException extends SKM90Exception {

	private static final long serialVersionUID = 1L;

	public DBConnNullException() {
		super();
	}

	public DBConnNullException(String message) {
		super(message);
	}

	public DBConnNullException(String message, Throwable cause) {
		super(message, cause);
	}

	public DBConnNullException(Throwable cause) {
		super(cause);
	}
}
