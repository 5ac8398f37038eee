/*
 * Application exception with a fixed message and no cause.
 */
package org.synorel.ibt.cf.common;

public class CFInvalidSessionException extends CFAppException {
	
	public CFInvalidSessionException() {
		super("Invalid or expired session");
	}
}
