package org.synorel.ibt.utilities.common.request;

/**
 *  Encapsulates a request to get all test configuration in the package. 
 * 
 */
public class GetAllTestConfiguration extends RequestBase { 
	/**
	 * Takes no parameters; the type alone is the request.
	 */
	private static final long serialVersionUID = 7227975778993812637L;

	public GetAllTestConfiguration() {		
	}
}
