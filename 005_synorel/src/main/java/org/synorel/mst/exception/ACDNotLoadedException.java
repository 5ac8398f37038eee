/*
 * Checked exception for failures to load an admin control definition, with message, cause or both.
 */
package org.synorel.mst.exception;

public class ACDNotLoadedException extends Exception {
	private static final long serialVersionUID = 1758985293332230243L;

	public ACDNotLoadedException(String msg){
		super(msg);
	}
	
	public ACDNotLoadedException(Exception e){
		super(e);
	}
	
	public ACDNotLoadedException(String msg, Exception e){
		super(msg, e);
	}
}
