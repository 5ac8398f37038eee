package org.synorel.ibt.cf.client;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.fragment.CFStatefulSetFragmentSizeRequest;
import org.synorel.ibt.cf.common.service.CFStatefulRequstHolder;
import org.synorel.ibt.cf.common.service.CFStatefulServiceInitRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CF stateful session ensures that all the commands/request sent under the same CF session
 * are processed under the same session context on the server side.
 * 
 */
public class CFStatefulClientSession extends CFClientSessionBase
{
	private static Logger logger = LoggerFactory.getLogger(CFStatefulClientSession.class);

	private int requestCounter;
	
	private boolean initialized;
	
	protected CFStatefulClientSession()
			throws IOException
	{
		this(null);
	}

	protected CFStatefulClientSession(String url)
			throws IOException
	{
		super(url, true);
	}

	/**
	 * Send a first request to the server to kick off the session.
	 * @throws IOException
	 */
	private void initialize() throws IOException
	{
		// The flag is set before the init request is sent, because sendRequest re-enters
		// sendRequestImpl, which calls initialize() again; without it the call would recurse. A
		// failed init is not retried.
		if( initialized ) return;
		initialized = true;
		
		try
		{			
			sendRequest( new CFStatefulServiceInitRequest(getDefaultRequestTimeout()));
		}
		catch(IOException e)
		{
			logger.error("IOException initializing CF stateful session.", e );
			throw e; 
		}
		catch(Exception e)
		{
			logger.error("Exception initializing CF stateful session.", e );
			throw new IOException("Exception initializing CF stateful session:" + e);
		}
	}

	@Override
	public Object sendRequest(Serializable request) throws IOException,
			ClassNotFoundException, CFAppException
	{
		return sendRequest(request, getDefaultRequestTimeout());
	}

	@Override
	public synchronized Object sendRequest(Serializable request, long timeout) throws IOException,
			ClassNotFoundException, CFAppException
	{	
		return unsyncSendRequest(request, timeout);
	}
	
	@Override
	public Object sendRequestImpl(Serializable request, long timeout)
	throws IOException, ClassNotFoundException, CFAppException
	{
		initialize();
		
		notifyRequest(request);
		Object result = null;
		try
		{
			CFStatefulRequstHolder fr =
						new CFStatefulRequstHolder( getSessionId(), request, requestCounter );
			requestCounter ++;
			result = super.sendRequestImpl(fr, timeout);
		}
		finally
		{
			// Runs even on failure, so listeners always get a response callback, with null when
			// the send threw.
			notifyResponse(request, (Serializable)result);			
		}
		return result;
	}
	
	@Override
	public void setFragmentSize(int fragmentSize) throws CFAppException, IOException
	{
		super.setFragmentSize(fragmentSize);
		
		try
		{
			// The size is also sent to the server as a request, since the server keeps its own
			// setting for the stateful context.
			sendRequest( new CFStatefulSetFragmentSizeRequest(fragmentSize));
		}
		catch(ClassNotFoundException e)
		{
			throw new CFAppException("Failed while setting server fragment size:" + e.toString());
		}
	}
	
	public Object unsyncSendRequest(Serializable request, long timeout) throws IOException,
	ClassNotFoundException, CFAppException
	{	
		return sendFragmentedRequest(request, timeout);
	}

	/**
	 * Set session timeout on the server side.
	 * @param timeout
	 * @throws IOException
	 */
    public void setSessionTimeout(long timeout) throws IOException
    {
        try
        {
			Properties props = new Properties();
			props.setProperty("ibt.cf.session.timeout", "" + timeout );
			this.setSessionProperties(props);
			logger.debug("Set session timeout = " + timeout);
        }
        catch (Exception e)
        {
        	logger.error("Exception while setting session timeout:" + e);
        	// Only IOException is passed on; any other failure is logged and ignored.
        	if( e instanceof IOException )
        	{
        		throw (IOException)e;
        	}
        	logger.info("Exception ignored.");
        }    			
    }
}
