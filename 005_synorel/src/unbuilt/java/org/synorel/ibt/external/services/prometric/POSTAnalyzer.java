package org.synorel.ibt.external.services.prometric;

import java.util.Vector;

/**
 * Helper class for the operations of extracting and verifying
 * parameters from a HTML POST string
 * 
 * 
 */
public class POSTAnalyzer {

	/**
	 * Get requirements for parameters
	 * 
	 * @return A vector of the parameter requirements
	 */
	public Vector<POSTParameter> getParameters() {
		return parameters;
	}

	/**
	 * Get the value of a parameter by searching against the parameter name
	 * 
	 * @param name
	 *            Parameter name to search for
	 * @return The parameter value as a string
	 */
	public String getParamValueByName(String name) {
		// Returns "" when no parameter has the name. If names repeat, the last match wins.
		String result = "";
		for (int i = 0; i < parameters.size(); i++) {
			POSTParameter param = parameters.elementAt(i);
			if (param.getParamName().equals(name)) {
				result = param.getParamValue();
			}
		}

		return result;
	}

	/**
	 * Get a POSTParameter object by searching against its name
	 * 
	 * @param name
	 *            Name of parameter object
	 * @return The POSTParameter object found or null if not found
	 */
	public POSTParameter getParamObjectByName(String name) {
		// Returns null when absent. If names repeat, the last match wins.
		POSTParameter result = null;
		for (int i = 0; i < parameters.size(); i++) {
			POSTParameter param = parameters.elementAt(i);
			if (param.getParamName().equals(name)) {
				result = param;
			}
		}
		return result;
	}

	/**
	 * Assign a vector of POSTParameter objects to the analyzer
	 * 
	 * @param parameters
	 *            A vector of POSTParameter objects to assign
	 */
	public void setParameters(Vector<POSTParameter> parameters) {
		// The vector is kept by reference, so later additions through getParameters change the
		// caller's vector too.
		this.parameters = parameters;
	}

	private Vector<POSTParameter> parameters = new Vector<POSTParameter>();

	/**
	 * Verifies that all the parameters that have been added to the array of
	 * parameters meet the required format for the parameter name and value
	 * specification. The actual behavior to verify if the parameters' values
	 * and names meet the requirements can be found in the verify() method
	 * from the POSTParameter class.
	 * 
	 * @throws Exception
	 *             If invalid parameters are sent in the request then an
	 *             exception will be thrown with the message error
	 */
	public void verifyParameters() throws Exception {
		// Parameters are checked in list order, and the first invalid one stops the check with its
		// exception.
		for (int i = 0; i < parameters.size(); i++) {
			POSTParameter param = parameters.elementAt(i);
			/*
			 * If the parameter is not valid then an exception will be thrown
			 * here
			 */
			param.verify();
		}
	}

}
