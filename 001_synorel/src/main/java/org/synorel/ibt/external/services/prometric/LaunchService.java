/*
 * Declares a launch's parameter contract: parameter vector, verification, lookup by name, token,
 * site and lab codes, and makeLastMinuteChanges.
 */
package org.synorel.ibt.external.services.prometric;

import java.util.Vector;

public interface LaunchService {

	public void makeLastMinuteChanges() throws Exception;
	
	public Vector getParameters();
	
	public void verifyParameters() throws Exception;
	
	public String getToken();
	
	public String getSitecode();
	
	public String getLabcode();
	
	public String getParamValueByName(String paramName);
}
