package org.synorel.ibt.delivery.localserver.common;

import java.io.IOException;
import java.util.Properties;

import org.synorel.ibt.registration.CompleteRegistrationData;

/**
 * Launch service interface used by the local server.
 */
public interface LSLaunchService
{
    /**
     * Method to get the roster.
     *  
     * @return The RegistrationData of the roster.
     */
    public CompleteRegistrationData[] getRoster() throws LSLaunchServiceException, IOException;

	/**
	 * Method to launch the test 
	 * 
	 * @param candidateId		The current Candidate ID
	 * @param testItems			The test items
	 * @throws LSLaunchServiceException 
	 */
	public Properties launchTest(String candidateId, String testItems) throws LSLaunchServiceException, IOException;
}
