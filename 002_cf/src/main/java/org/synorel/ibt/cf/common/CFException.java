/*
 * Checked exception base whose toString shows a fixed label and then the message, without the
 * class name.
 */
package org.synorel.ibt.cf.common;

public class CFException extends Exception {

	public CFException(String msg) {
		super(msg);
	}
	
	public CFException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public String toString() {
		return "CFException:" + getMessage();
	}
}
