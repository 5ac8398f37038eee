package org.synorel.ibt.cf.client.service;

import java.io.IOException;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.client.CFStatefulClientSession;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.service.CFServiceRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a base class for service client stubs.
 * Each concrete client should extend this base class and provide concrete implementation of
 * <code>getServiceName()</code> method
 */
public abstract class CFServiceClientBase extends CFObject 
                                          implements CFServiceClientInterface {
	private static Logger logger = LoggerFactory.getLogger(CFServiceClientBase.class);

	private CFClientSession session;
	private boolean closed;
	
	/** Protected contructor to use when url is not known.
	 *  updateUrl() can be used later to connect to a given url.
	 */
	protected CFServiceClientBase () throws IOException {
        init(null);
    }

	/** Protected contructor to use when url is known
	 */
	protected CFServiceClientBase (String url) throws IOException {
        init(url);
    }
	
	/**
	 * Closes the current session and connects to the given url.
	 * @param url
	 * @throws IOException 
	 */
	public void updateUrl (String url) throws IOException{
		closeSession();
		init(url);
   }
	
	private void init(String url) throws IOException{
		closed = false;
		// Null url is allowed; updateUrl can connect later.
		session = CFClientSessionFactory.createSession (url, true);
		// Hook runs after the session exists, so overrides may use getSession.
		serviceInit();
	}
	
	/**
	 * This method is called after the session of the concrete instance has been created.
	 * This method can be overridden to provide add functionality to the construction flow.
	 * @throws IOException
	 */
	protected void serviceInit() throws IOException {
	}
	
	protected Object makeRequest (String methodName, Object[] args)
			throws IOException, CFAppException
	{
        return makeRequest(methodName, args, session.getDefaultRequestTimeout());
	}

	protected Object makeRequest (String methodName, Object[] args, long timeout)
            throws IOException, CFAppException
	{
        Object response = null;

        if(methodName == null || methodName.length() == 0) {
            throw new CFAppException("CF service ("+
                    getServiceName() +") request failed : empty or null method name" );
        }
        // Every argument must be non-null; a null args array throws NullPointerException here.
        for(int i=0; i< args.length; i++) {
            if(args[i] == null) {
                throw new CFAppException("CF service request ("+ getServiceName()+"." + methodName + ") failed : parameter #" + (i+1) + " is null" );
            }
        }

	    try {
            logger.trace("sending stateful request. Service:{}  Method:{}", getServiceName(), methodName );
            response =  session.sendRequest (new CFServiceRequest (getServiceName(), methodName, args), timeout);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Exception during "+ getServiceName()+"." + methodName + "():" + e.getMessage(),e);
        }

	    return response;
	}
	
	protected Object makeUnSyncRequest (String methodName, Object[] args, long timeout)
    	                          throws IOException, CFAppException
	{
		try {
			// Only valid when the session is a CFStatefulClientSession; otherwise the cast throws
			// ClassCastException.
			return ((CFStatefulClientSession) session).unsyncSendRequest (new CFServiceRequest (getServiceName(), methodName, args), timeout);
		} catch (ClassNotFoundException e) {
            throw new RuntimeException("Exception during "+ getServiceName()+"." + methodName + "():" + e.getMessage(),e);
		}
	}

	
	protected Object makeRequestIOEx (String methodName, Object[] args)
            throws IOException
	{
		try {
            return makeRequest(methodName,args);
        } catch (CFAppException e) {
            throw new RuntimeException("Exception during "+ getServiceName()+"." + methodName + "():" + e.getMessage(),e);

        }
    }
	
	protected Object makeRequestAppEx (String methodName, Object[] args)
            throws CFAppException
	{
		try {
            return makeRequest(methodName,args);
        } catch (IOException e) {
            throw new RuntimeException("Exception during "+ getServiceName()+"." + methodName + "():" + e.getMessage(),e);
        }
    }
	
	/**
	 * Turns both IOException and CFAppException into RuntimeException.
	 */
	protected Object makeRequestNoEx (String methodName, Object[] args)
	{
        try {
            return makeRequestIOEx(methodName,args);
        } catch (IOException e) {
            throw new RuntimeException("Exception during "+ getServiceName()+"." + methodName + "():" + e.getMessage(),e);
        }
    }
	
	public abstract String getServiceName();

	public CFClientSession getSession() {
		return session;
	}

	 /**
     * Closes the client session if it is not already closed. Exceptions are logged.
     */
	@Override
	public void closeSession()
    {
        // Closes only once; the flag is cleared again by updateUrl through init.
        if(! closed ) {
			closed = true;
	        try {
	        	if (session != null) {
	        		session.close();
	        		session = null;
	        	}
	        }
	        catch (Exception e) {
	            logger.warn("Exception closing client session:"+e, e);
	        }
		}
    }

	protected static Throwable getCause (Throwable throwable , Class type)
	{
	
		// Walks the cause chain, returning the first throwable of the given type or null.
		if (type.isInstance(throwable)) {
			return throwable;
		}
		if (throwable.getCause() != null) {
			return getCause (throwable.getCause(), type);
		}
		return null;
	}
	
	public boolean isClosed() 
	{
		return closed;
	}

	@Override
	public void noop() throws IOException {
		makeRequestIOEx("noop", new Object[0]);
	}
}
