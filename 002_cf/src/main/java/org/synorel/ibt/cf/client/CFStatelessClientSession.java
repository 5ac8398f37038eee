package org.synorel.ibt.cf.client;

import java.io.IOException;
import java.io.Serializable;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.service.CFStatelessRequestHolder;

public class CFStatelessClientSession extends CFClientSessionBase
{
	private Boolean firstRequest = Boolean.TRUE;
	
	protected CFStatelessClientSession()
	    throws IOException
	{
		this(null);
	}

	protected CFStatelessClientSession(String url)
	    throws IOException
	{
		super(url, false);
	}


	/**
	 * Send a request to the CF server using the default request timeout and return the response.
	 * 
	 * @param request  The request to be processed by the server.
	 * @return The server's response.
	 */
	@Override
	public Object sendRequest( Serializable request )
	    throws IOException, ClassNotFoundException, CFAppException
	{
		return sendRequest( request, getDefaultRequestTimeout() );
	}


	/**
	 * Send a request to the CF server and return the response.
	 * 
	 * @param request  The request to be processed by the server.
	 * @param timeout  The request timeout.
	 * @return The server's response.
	 * @throws CFAppException 
	 * @throws ClassNotFoundException 
	 */
	@Override
	public Object sendRequest( Serializable request, long timeout )
	    throws IOException, ClassNotFoundException, CFAppException
	{
		return sendFragmentedRequest(request, timeout);
	}
	
	@Override
	protected Object sendRequestImpl(Serializable request, long timeout) throws IOException, ClassNotFoundException, CFAppException
	{
		Object result = null;
		notifyRequest(request);
		try
		{
			Object wrappedRequest = null;
			// wrap the request into a holder
			CFStatelessRequestHolder frr;
			
			// Locks on the Boolean object that the block then replaces, so two threads may lock
			// different objects.
			synchronized(firstRequest)
			{
				frr = new CFStatelessRequestHolder(getSessionId(), request, getFragmentSize(), firstRequest);
				// Only the first holder built by this session carries true; all later ones carry
				// false.
				firstRequest = Boolean.FALSE;
			}
			
			// Send the request. 
			result = super.sendRequestImpl(frr, timeout);
		}
		finally
		{
			// Called whether or not the send succeeded; response is null on failure.
			notifyResponse(request, (Serializable)result);
		}
		
		return result;
	}
	
	@Override
	public void setFragmentSize(int fragmentSize) throws CFAppException, IOException
	{
		super.setFragmentSize(fragmentSize);
	}

}
