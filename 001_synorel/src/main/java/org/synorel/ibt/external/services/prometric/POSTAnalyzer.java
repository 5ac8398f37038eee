/*
 * Keeps an ordered Vector of POSTParameter objects that subclasses fill, finds them by name with
 * linear scans, and verifies them in list order.
 */
package org.synorel.ibt.external.services.prometric;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * Analyzes a POST.
 * 
 */
public class POSTAnalyzer implements Serializable {

	/**
	 * Returns the live vector rather than a copy, so CacheProxyLaunchService's constructor fills
	 * this analyzer by adding to it.
	 */
	public Vector<POSTParameter> getParameters() {
		return parameters;
	}

	public String getParamValueByName(String paramName) {
		String paramVal = "";
		// No break: with duplicate names the last match wins, and a missing name yields an empty
		// string rather than null.
		for (int i = 0; i < parameters.size(); i++) {
			POSTParameter param = parameters.elementAt(i);
			if (param.getParamName().equals(paramName))
				paramVal = param.getParamValue();
		}
		return paramVal;
	}

	public POSTParameter getParamObjectByName(String paramName) {
		POSTParameter retVal = null;
		for (int i = 0; i < parameters.size(); i++) {
			POSTParameter param = parameters.elementAt(i);
			if (param.getParamName().equals(paramName))
				retVal = param;
		}
		return retVal;
	}

	public void setParameters(Vector<POSTParameter> newParameters) {
		parameters = newParameters;
	}

	private Vector<POSTParameter> parameters = new Vector<>();

	/**
	 * Verifies the value of every parameter against its format.
	 * 
	 * @throws Exception if a parameter value is invalid
	 */
	public void verifyParameters() throws Exception {
		// The first failing parameter's exception stops the loop, so later parameters go
		// unchecked.
		for (int i = 0; i < parameters.size(); i++) {
			POSTParameter param = parameters.elementAt(i);
			param.verify();
		}
	}
}
