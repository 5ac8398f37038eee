/*
 * Common superclass of DBRecordNotFoundException, DuplicateRecordFoundException and
 * SKMSQLException; it extends ApplicationException and forwards message and cause unchanged, so
 * one catch of this type also catches all three subtypes.
 */
package org.synorel.skm.core.database.exception;

import org.synorel.skm.core.common.exception.ApplicationException;

public class DataBaseException extends ApplicationException {

	private static final long serialVersionUID = 102001L;

	public DataBaseException() {
		super();
	}

	public DataBaseException(String message) {
		super(message);
	}

	public DataBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataBaseException(Throwable cause) {
		super(cause);
	}

}
