/*
 * Declares a DataBaseException subtype with its own serialVersionUID; its constructors pass
 * message and cause straight to the superclass, letting callers catch this case separately from
 * other database errors.
 */
package org.synorel.skm.core.database.exception;

public class DuplicateRecordFoundException extends DataBaseException {

	private static final long serialVersionUID = 102004L;

	public DuplicateRecordFoundException() {
		super();
	}

	public DuplicateRecordFoundException(String message) {
		super(message);
	}

	public DuplicateRecordFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public DuplicateRecordFoundException(Throwable cause) {
		super(cause);
	}

}
