package org.synorel.ibt.cf.client;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This session works exactly same as a regular stateless client session except
 * that this can try other available CF servers if the current one is not
 * available. You provide multiple target URLs and this client will try to send
 * the request to the first URL; if that fails, this will try the second URL,
 * so on...
 * If all fails, an exception will be thrown.
 *
 */
public class CFMultiTargetStatelessClientSession implements CFClientSession
{
	private static Logger logger =  LoggerFactory.getLogger(CFMultiTargetStatelessClientSession.class);

	
	private String[] targetUrls;
	
	/**
	 * Index to use at the next connection 
	 */
	private int nextTargetIndex;
	
	private ArrayList<CFRequestListener> requestListeners = new ArrayList<CFRequestListener>();

	private CFStatelessClientSession currentSession;

	private boolean compressFlag = true;
	private long defaultRequestTimeout = 15000;
	private long inactivityTimeout = 15000;
	private int fragmentSize = -1;
	private int sessionRetryCount = 3;
	private int transferRate = Integer.MAX_VALUE;
	
	/**
	 * @param url multiple URLs separated by a <b>,</b>.
	 * Example:<br>
	 * http://203.0.113.10:3290/commonform,<br>
	 * http://203.0.113.11:3290/commonform
	 */
	public CFMultiTargetStatelessClientSession( String url ) {
		
		// Splits on every comma with no trimming, so spaces around the separator stay part of each
		// URL; a string with no comma yields a single target.
		this.targetUrls = url.split(URL_SEPARATOR);
	}
	
	public static final String URL_SEPARATOR = ",";
	
	@Override
	public void addRequestListener(CFRequestListener listener)
	{
		requestListeners.add(listener);
	}

	@Override
	public void cancel()
	{
		if( currentSession != null )
		{
			currentSession.cancel();
		}
	}

	@Override
	public void close()
	{
		if( currentSession != null )
		{
			currentSession.close();
			currentSession = null;
		}
	}

	@Override
	public boolean getCompressFlag() throws CFException
	{
		return compressFlag;
	}

	@Override
	public long getDefaultRequestTimeout()
	{
		return defaultRequestTimeout;
	}

	@Override
	public long getInactivityTimeout()
	{
		return inactivityTimeout;
	}

	@Override
	public String getSessionId()
	{
		if( currentSession != null )
		{
			return currentSession.getSessionId();
		}
		else
		{
			return null;
		}
	}

	@Override
	public int getSessionNo()
	{
		if( currentSession != null )
		{
			return currentSession.getSessionNo();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public boolean isStateful()
	{
		return false;
	}

	@Override
	public void removeRequestListener(CFRequestListener listener)
	{
		// Removed from the live session as well as the list, so it will not be re-added on the
		// next connect().
		if( currentSession != null )
		{
			currentSession.removeRequestListener(listener);
		}
		requestListeners.remove(listener);
	}

	@Override
	public void resume()
	{
		if( currentSession != null )
		{
			currentSession.resume();
		}
	}

	@Override
	public Object sendRequest(Serializable request) throws IOException,
			ClassNotFoundException, CFAppException
	{
		return sendRequest( request, getDefaultRequestTimeout());
	}

	@Override
	public Object sendRequest(Serializable request, long timeout)
			throws IOException, ClassNotFoundException, CFAppException
	{
		// Stays null only if targetUrls is empty, in which case the throw below throws a
		// NullPointerException instead of an IOException.
		IOException lastEx = null;
		
		// Try all target urls until one succeeds
		for( String url: targetUrls )
		{
			try
			{
				connect();
				// connect() leaves currentSession set on success, so later requests reuse the same
				// server until an IOException forces a switch.
				return currentSession.sendRequest(request, timeout);		
			}
			catch (IOException ex)
			{
				logger.error( "IOException causing retry:" + ex);
				lastEx = ex;
				// The next connect() only builds a new session when currentSession is null, so it
				// must be cleared here for the loop to move on to another URL.
				currentSession.close();
				currentSession = null;
			}
		}
		
		// if all connect fails, throw an exception
		throw lastEx;
	}

	private void connect() throws IOException, CFAppException
	{
		if( currentSession == null )
		{		
			// round-robin the next URL index
			int i = (nextTargetIndex ++) % targetUrls.length;
			String url = targetUrls[i];
			
			logger.info( "Connecting using " + url + "..." );
			currentSession = new CFStatelessClientSession(url);
			
			
			
			// Settings are copied from the cached fields because a fresh session starts with its
			// own defaults; each setter below also forwards to a live session, so both paths must
			// stay in step.
			currentSession.setDefaultRequestTimeout(getDefaultRequestTimeout());
			currentSession.setInactivityTimeout(getInactivityTimeout());
			currentSession.setSessionRetryCount(sessionRetryCount);
			currentSession.setAuthToken(authToken);
			currentSession.setTransferRate( transferRate);
			currentSession.setFragmentSize(fragmentSize);
			try
			{
				currentSession.setCompressFlag(compressFlag);
			}
			catch(CFException ex)
			{
				Throwable t = ex;
				// The CFException is rethrown as a CFAppException, since connect() declares only
				// IOException and CFAppException.
				if( ! (t instanceof CFAppException) )
				{
					t = new CFAppException( "CFException:" + t.getMessage(), t);
				}
				throw (CFAppException)t;
			}
			// Listeners are registered on every new session, so any added while connected are
			// re-applied after a switch to another URL.
			for( CFRequestListener l: requestListeners )
			{
				currentSession.addRequestListener(l);				
			}
		}
	}

	@Override
	public void setCompressFlag(boolean compressFlag) throws CFException
	{
		this.compressFlag = compressFlag;
		if( currentSession != null )
		{
			currentSession.setCompressFlag(compressFlag);
		}
	}

	@Override
	public void setDefaultRequestTimeout(long defaultRequestTimeout)
	{
		this.defaultRequestTimeout = defaultRequestTimeout;
		if( currentSession != null )
		{			
			currentSession.setDefaultRequestTimeout(defaultRequestTimeout);
		}
	}

	@Override
	public void setFragmentSize(int fragmentSize) throws CFAppException,
			IOException
	{
		this.fragmentSize = fragmentSize;
		if( currentSession != null )
		{
			currentSession.setFragmentSize(fragmentSize);
		}
	}

	@Override
	public void setInactivityTimeout(long inactivityTimeout)
	{
		this.inactivityTimeout = inactivityTimeout;
		if( currentSession != null )
		{
			currentSession.setInactivityTimeout(inactivityTimeout);
		}
	}

	private String authToken;

	@Override
	public void setAuthToken(String authToken)
	{
		this.authToken = authToken;
		if( currentSession != null )
		{
			currentSession.setAuthToken(authToken);
		}
	}

	@Override
	public String getAuthToken()
	{
		return authToken;
	}

	@Override
	public void setSessionRetryCount(int retryCount)
	{
		this.sessionRetryCount = retryCount;
		
		if( currentSession != null )
		{
			currentSession.setSessionRetryCount(retryCount);
		}
	}
	
	@Override
	public void setTransferRate(int bytesPerSecond)
	{
		this.transferRate = bytesPerSecond;
		if( currentSession != null )
		{
			currentSession.setTransferRate(bytesPerSecond);
		}
	}


	@Override
	public void suspend()
	{
		if( currentSession != null )
		{
			currentSession.suspend();
		}
	}

	/**
	 * @return The URL being currently used for communication, null if not connected.
	 */
	public String getCurrentUrl()
	{
		if( currentSession != null )
		{
			return currentSession.getUrl();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Return true if the target CF URL string contains multiple URLs. 
	 * @param url The CF URL string
	 * @return true if it is for multiple-target CF URL
	 */
	public static boolean isMultiTargetUrl(String url)
	{
		// Any comma marks the string as multi-target, even a trailing one with a single URL.
		return (null != url && url.contains(URL_SEPARATOR));
	}
}
