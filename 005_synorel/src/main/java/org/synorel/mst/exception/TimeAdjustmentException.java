/*
 * Checked exception for time adjustment failures, built from a message, a cause or both, only.
 */
package org.synorel.mst.exception;

public class TimeAdjustmentException  extends Exception {
	private static final long serialVersionUID = -4094926364737004683L;

	public TimeAdjustmentException(String msg){
		super(msg);
	}
	
	public TimeAdjustmentException(Exception e){
		super(e);
	}
	
	public TimeAdjustmentException(String msg, Exception e){
		super(msg, e);
	}

}
