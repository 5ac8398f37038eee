/*
 * Client-side proxy for the disconnected launch service: each interface method passes its own name
 * and arguments to the inherited makeRequest and casts the returned object to its declared type.
 * Every call handles errors the same way. IOException and DisconnectedLaunchException pass through
 * unchanged, and any other CFAppException is wrapped in a DisconnectedLaunchException whose
 * message is the original's toString and whose cause is the original.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

import java.io.IOException;

import org.synorel.ibt.cf.client.service.CFServiceClientBase;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchException;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchService;

public class DisconnectedLaunchServiceClient extends CFServiceClientBase implements DisconnectedLaunchService {
	/**
	 * The site code goes straight to the base class, which is the only source of this
	 * constructor's IOException.
	 */
	public DisconnectedLaunchServiceClient(String siteCode) throws IOException {
		super(siteCode);
	}

	/**
	 * Same text as the simple name of the implemented interface.
	 */
	public String getServiceName() {
		return "DisconnectedLaunchService";
	}

	@Override
	public DisconnectedLaunchCandData[] getRoster() throws IOException, DisconnectedLaunchException {
		try {
			// The string names the remote method; calls with no arguments still send an empty
			// array rather than null.
			return (DisconnectedLaunchCandData[]) makeRequest("getRoster", new Object[0]);
		} catch (DisconnectedLaunchException e) {
			// Caught before the broader CFAppException clause so it is never wrapped a second
			// time.
			throw e;
		} catch (CFAppException e) {
			throw new DisconnectedLaunchException(e.toString(), e);
		}
	}

	@Override
	public Boolean login(String testCenterPassword) throws IOException, DisconnectedLaunchException {
		try {
			return (Boolean) makeRequest("login", new Object[] { testCenterPassword });
		} catch (DisconnectedLaunchException e) {
			throw e;
		} catch (CFAppException e) {
			throw new DisconnectedLaunchException(e.toString(), e);
		}
	}

	public DisconnectedLaunchCandData[] getLaunchedCandidates() throws IOException, DisconnectedLaunchException {
		try {
			return (DisconnectedLaunchCandData[]) makeRequest("getLaunchedCandidates", new Object[0]);
		} catch (DisconnectedLaunchException e) {
			throw e;
		} catch (CFAppException e) {
			throw new DisconnectedLaunchException(e.toString(), e);
		}
	}

	public String[] cachedList() throws IOException, DisconnectedLaunchException {
		try {
			return (String[]) makeRequest("cachedList", new Object[0]);
		} catch (DisconnectedLaunchException e) {
			throw e;
		} catch (CFAppException e) {
			throw new DisconnectedLaunchException(e.toString(), e);
		}
	}

	@Override
	public Boolean postCandidateImage(String candidateId, String packageCode, byte[] file) throws IOException, DisconnectedLaunchException {
		try {
			// Arguments are sent by position in parameter order, so the receiving side sees
			// candidate ID, package code, then the file bytes.
			return (Boolean) makeRequest("postCandidateImage", new Object[] { candidateId, packageCode, file });
		} catch (DisconnectedLaunchException e) {
			throw e;
		} catch (CFAppException e) {
			throw new DisconnectedLaunchException(e.toString(), e);
		}
	}

	@Override
	public String[] getPasswordAkamai(String userId, String password, String siteNumber) throws IOException, DisconnectedLaunchException {
		try {
			return (String[]) makeRequest("getPasswordAkamai", new Object[] { userId, password, siteNumber });
		} catch (DisconnectedLaunchException e) {
			throw e;
		} catch (CFAppException e) {
			throw new DisconnectedLaunchException(e.toString(), e);
		}
	}
}
