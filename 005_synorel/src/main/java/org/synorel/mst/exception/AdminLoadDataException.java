/*
 * Checked exception for admin data load failures, built from a message, a cause or both.
 */
package org.synorel.mst.exception;

public class AdminLoadDataException extends Exception {
	private static final long serialVersionUID = 6294669930469632719L;

	public AdminLoadDataException(String msg){
		super(msg);
	}
	
	public AdminLoadDataException(Exception e){
		super(e);
	}
	
	public AdminLoadDataException(String msg, Exception e){
		super(msg, e);
	}
}
