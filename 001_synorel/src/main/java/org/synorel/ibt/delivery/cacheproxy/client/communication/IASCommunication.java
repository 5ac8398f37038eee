/*
 * Sends CPServerInstruction requests to a server URL over one CF client session created on the
 * first request. A lock serializes creating and resetting the session, while the request itself
 * runs outside the lock. Changing the URL cancels and closes the current session, so the next
 * request opens one to the new address. Application and class-loading errors are wrapped as
 * IASCFException, while IOException reaches the caller unchanged.
 */
package org.synorel.ibt.delivery.cacheproxy.client.communication;

import java.io.IOException;
import java.io.Serializable;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.localserver.common.instruction.CPServerInstruction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Communication class for CacheProxy to IAS (STN) communications.
 */
public class IASCommunication implements Serializable {
	
	private static Logger LOGGER = LoggerFactory.getLogger(IASCommunication.class);

	/**
	 * Monitor shared by getCFSession and resetCFSession, so a reset cannot interleave with session
	 * creation.
	 */
	private String lock = "lockMe";
	
	private CFClientSession cfSession;

	private String serverURL;
	
	/**
	 * Constructor
	 */
	public IASCommunication(String url) {
		serverURL = url;
	}
	
	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		LOGGER.info("Setting IAS communication server URL: " + serverURL);
		this.serverURL = serverURL;
		resetCFSession();
	}
	
	public Object sendRequest(CPServerInstruction request) throws IOException, IASCFException {
		try {
			return getCFSession().sendRequest(request);
		} catch(CFAppException e) {
			throw new IASCFException(e);
		} catch(ClassNotFoundException e) {
			throw new IASCFException(e);
		}
	}

	public Object sendRequest(CPServerInstruction request, long timeout) throws IOException, IASCFException {
		try {
			return getCFSession().sendRequest(request, timeout);
		} catch(CFAppException e) {
			throw new IASCFException(e);
		} catch(ClassNotFoundException e) {
			throw new IASCFException(e);
		}
	}
	
	private CFClientSession getCFSession() throws IOException {
		synchronized(lock) {
			if(cfSession == null) {
				LOGGER.info("Creating STN communication CF session, URL: " + getServerURL());
				cfSession = CFClientSessionFactory.createSession(getServerURL(), false);
			}
			return cfSession;
		}
	}
		
	private void resetCFSession() {
		synchronized(lock) {
			try {
				if(cfSession != null) {
					cfSession.cancel();
					cfSession.close();
				}
			} catch(Throwable th) {
				LOGGER.error("Failed to close CF session", th);
			} finally {
				// Nulled in finally so that even after a failed cancel or close, the next
				// getCFSession creates a new session.
				cfSession = null;
			}
		}
	}

}
