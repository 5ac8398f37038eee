/*
 * Declares a DataBaseException subtype with its own serialVersionUID; every constructor just
 * forwards its message and cause arguments to the superclass unchanged.
 */
package org.synorel.skm.core.database.exception;

public class SKMSQLException extends DataBaseException {

	private static final long serialVersionUID = 102002L;

	public SKMSQLException() {
		super();
	}

	public SKMSQLException(String message) {
		super(message);
	}

	public SKMSQLException(String message, Throwable cause) {
		super(message, cause);
	}

	public SKMSQLException(Throwable cause) {
		super(cause);
	}

}
