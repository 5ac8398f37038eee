/*
 * Application exception subtype whose message-only and message-plus-cause constructors pass
 * straight to CFAppException.
 */
package org.synorel.ibt.cf.common;

public class CFServiceNotInitializedException extends CFAppException {

	public CFServiceNotInitializedException(String msg) {
		super(msg);
	}

	public CFServiceNotInitializedException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
