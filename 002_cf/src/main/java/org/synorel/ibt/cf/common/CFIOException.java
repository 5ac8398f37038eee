/*
 * CFException subtype whose toString puts its own label in front of the message.
 */
package org.synorel.ibt.cf.common;

public class CFIOException extends CFException {

	public CFIOException(String msg) {
		super(msg);
	}
	
	public CFIOException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public String toString() {
		return "CFIOException:" + getMessage();
	}
}
