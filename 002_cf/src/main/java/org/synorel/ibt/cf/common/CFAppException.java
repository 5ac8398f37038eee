/*
 * Subclass of CFException with no state of its own; both constructors pass straight to the parent.
 */
package org.synorel.ibt.cf.common;

public class CFAppException extends CFException {

	public CFAppException(String msg) {
		super(msg);
	}
	
	public CFAppException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
