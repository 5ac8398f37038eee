package org.synorel.ibt.delivery.admin.cp.communication;

import java.util.HashMap;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is used from the CP to communication with IAS.  It is a synchronous communication channel.
 */
public class IASSynchCommChannel 
{
	private final static Logger LOG = LoggerFactory.getLogger(IASSynchCommChannel.class);
	
	/**
	 * Fixed at construction; one channel always talks to exactly one url.
	 */
	private String targetServerUrl = null;
	
	/**
	 * Shared cache of channels, one per url. It is a plain HashMap and the lookup is
	 * unsynchronized, so two threads asking for a new url at once can each build a channel.
	 */
	private static HashMap<String, IASSynchCommChannel> mapChannels = new HashMap<String, IASSynchCommChannel>();

	private IASSynchCommChannel(String url) 
	{
		// An empty url is rejected along with null, so the message also covers the empty case.
		if (url == null || url.length() <= 0) 
		{
			throw new RuntimeException("The cp url can not be null");
		}	
		targetServerUrl = url;
	}

	/**
	 *  Return the shared channel instance for communicating with the target url.
	 * @param targetUrl
	 * @return An initialized instance for the specific target server url.
	 */
	public static IASSynchCommChannel getIasSynchCommChannelInstance(String targetUrl) 
	{
		// Checked here as well as in the constructor so that an empty key never reaches the map.
		if (targetUrl == null || targetUrl.length() <= 0) 
		{
			throw new RuntimeException("The cp url can not be null");
		}

		// Reuses the cached channel for this url, so its CF session is shared by every caller of
		// that url.
		IASSynchCommChannel channel = mapChannels.get(targetUrl);
		if (channel == null) 
		{
			channel = new IASSynchCommChannel(targetUrl);
			mapChannels.put(targetUrl, channel);
		}

		return channel;
	}

	// Support for CF
	private CFClientSession cfSession = null;

	/**
	 * Opens the session lazily on first use, and again after resetCFSession has cleared it.
	 * Synchronized so that concurrent callers never open two sessions.
	 */
	private synchronized CFClientSession getCFSession() 
	{
		if (cfSession == null) {
			LOG.debug("getCFSession(): Creating CFCommunicationSession with : [{}]", targetServerUrl);
			try 
			{
				cfSession = CFClientSessionFactory.createSession(targetServerUrl, false);
			}
			catch (Throwable t) 
			{
				// Any failure, including Errors, is rethrown unchecked with only its message, and
				// cfSession stays null so the next call tries again.
				LOG.error("Error while creating CF session.  Error = [{}]", t);
				throw new RuntimeException(
						"Error while creating CF session.  Error = "
								+ t.getMessage());
			}
		}
		return cfSession;
	}

	/**
	 * Issue the request and wait for the response.
	 * @param request
	 * @return
	 */
	public CpInstructionResponse sendRequest( CpInstructionRequest request )
	{
		LOG.info("sendInstruction(): Sending Request : [{}]", request);
		CpInstructionResponse response = null;
		
		try 
		{
			// The cast fails, and the session is reset, if the server replies with something other
			// than a CpInstructionResponse.
			response = (CpInstructionResponse) getCFSession().sendRequest(request);
		}
		catch (Throwable t) 
		{
			// Drops the session after any failure so the next request opens a fresh one, rather
			// than reusing one left in an unknown state.
			resetCFSession();
			LOG.error("Error while sending the request [{}].  Error = [{}]",request, t);
			throw new RuntimeException(
					"Error while sending the request.  Error = "
							+ t.getMessage());
		}

		return response;
	}
	
	/**
	 * Closes the session of every cached channel but keeps the channels in the map, so a later
	 * call reopens sessions lazily.
	 */
	public static void shutdown() 
	{
		for (String url : mapChannels.keySet()) 
		{
			mapChannels.get(url).shutdownThis();
		}
	}

	/**
	 * Close the Communication Session.
	 */
	public void shutdownThis() 
	{
		resetCFSession();
	}

	/**
	 * Reset the connection/session to the IAS server.
	 */
	private synchronized void resetCFSession() 
	{
		// Errors from cancel or close are only logged; the finally block always clears the field
		// so the session is rebuilt on next use.
		try 
		{
			if (cfSession != null) 
			{
				cfSession.cancel();
				cfSession.close();
			}
		} 
		catch (Throwable th) 
		{
			LOG.error("resetCFSession(): Failed to close CF session", th);
		} 
		finally 
		{
			cfSession = null;
		}
	}

}
