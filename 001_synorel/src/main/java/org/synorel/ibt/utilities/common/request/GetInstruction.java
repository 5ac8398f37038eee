package org.synorel.ibt.utilities.common.request;

/**
 *  Encapsulates a request to get the instructions.
 * 
 */
public class GetInstruction extends RequestBase { 
	/**
	 * Takes no parameters; the type alone is the request.
	 */
	private static final long serialVersionUID = 7869509488268401877L;

	public GetInstruction() {		
	}
}
