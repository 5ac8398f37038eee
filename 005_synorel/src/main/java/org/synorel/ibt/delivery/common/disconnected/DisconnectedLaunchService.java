/*
 * Extends CFServiceClientInterface with six calls, each declaring IOException and
 * DisconnectedLaunchException: a login by registration system id, roster and launched-candidate
 * lookups returning DisconnectedLaunchCandData arrays, a cached list of strings, posting a
 * candidate image, and a lookup by user name, password and network status.
 */
package org.synorel.ibt.delivery.common.disconnected;

import java.io.IOException;

import org.synorel.ibt.cf.client.service.CFServiceClientInterface;

public interface DisconnectedLaunchService extends CFServiceClientInterface {
	public Boolean login(String regSysId) throws IOException, DisconnectedLaunchException;

	public DisconnectedLaunchCandData[] getRoster() throws IOException, DisconnectedLaunchException;
	
	public DisconnectedLaunchCandData[] getLaunchedCandidates() throws IOException, DisconnectedLaunchException;
	
	public String[] cachedList() throws IOException, DisconnectedLaunchException;

	public Boolean postCandidateImage(String imageHeader, String image, byte[] imageBytes) throws IOException, DisconnectedLaunchException;
	
	public String[] getPasswordAkamai(String username, String password, String netStatus) throws IOException, DisconnectedLaunchException; 
}
