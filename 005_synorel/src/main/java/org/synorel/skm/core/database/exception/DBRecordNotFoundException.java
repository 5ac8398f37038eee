/*
 * Declares a DataBaseException subtype with its own serialVersionUID; each constructor only
 * forwards its message, cause or both to the superclass, so callers can catch it apart from
 * sibling types.
 */
package org.synorel.skm.core.database.exception;

public class DBRecordNotFoundException extends DataBaseException {

	private static final long serialVersionUID = 102003L;

	public DBRecordNotFoundException() {
		super();
	}

	public DBRecordNotFoundException(String message) {
		super(message);
	}

	public DBRecordNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public DBRecordNotFoundException(Throwable cause) {
		super(cause);
	}

}
