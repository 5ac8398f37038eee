package org.synorel.skm.core.common.exception;

import org.synorel.skm.core.database.exception.DataBaseException;

/**
 * No connection to the SKM database.
 */
public class DBConnectionException extends DataBaseException {

	private static final long serialVersionUID = 1L;

	public DBConnectionException() {
		super();
	}

	public DBConnectionException(String message) {
		super(message);
	}

	public DBConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public DBConnectionException(Throwable cause) {
		super(cause);
	}
}
