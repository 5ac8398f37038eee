package org.synorel.ibt.delivery.client.cache.communication;

import java.io.IOException;

import org.synorel.ibt.cacheserver.common.instruction.GetCompsInstruction;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionBase;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.client.cache.CacheException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link CacheCommunication} interface that leverages Chunking Framework
 * classes for the communication.
 */
public class CFCacheCommunication implements CacheCommunication
{
    private static final Logger log = LoggerFactory.getLogger(CFCacheCommunication.class);

    /**
     * The CF session used for the communication. Created lazily and discarded when the
     * server URL changes or the communication is shut down.
     */
    private CFClientSession session;

    /**
     * URL for the cache server. This URL is where the communication will have it's
     * session created.
     */
    private String serverURL;

    /**
     * A simple lock object to help synchronize portions of this class.
     */
    private String lock = "lockMe";

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * getServerURL()
     */
    @Override
    public String getServerURL()
    {
        // Not synchronized on the lock, so a reader on another thread may briefly see an older URL
        // than the one the current session was built with.
        return this.serverURL;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * setServerURL(java.lang.String)
     */
    @Override
    public void setServerURL(String serverURL)
    {
        // Setting the same URL again still closes the session, so callers pay for a new session on
        // the next request.
        log.debug("Setting cache communication server URL: '{}' ", serverURL);
        // The URL is stored before the session is closed, so the next getSession() builds its
        // session from the new URL.
        this.serverURL = serverURL;
        // since server has changed any existing session is not valid
        closeSession();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * setTransferRate(int)
     */
    @Override
    public void setTransferRate(int transferRate) throws IOException
    {
        // Each of these setters goes through getSession(), so calling one on a closed or fresh
        // instance creates a session first; values set on a discarded session are lost when the
        // URL changes.
        this.getSession().setTransferRate(transferRate);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * setInactivityTimeout(long)
     */
    @Override
    public void setInactivityTimeout(long inactivityTimeout) throws IOException
    {
        this.getSession().setInactivityTimeout(inactivityTimeout);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * setDefaultRequestTimeout(long)
     */
    @Override
    public void setDefaultRequestTimeout(long requestTimeout) throws IOException
    {
        this.getSession().setDefaultRequestTimeout(requestTimeout);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#suspend()
     */
    @Override
    public void suspend() throws IOException
    {
        this.getSession().suspend();
    }

    @Override
    public boolean isSuspended() throws IOException
    {
        // Only CFClientSessionBase exposes isSuspended, so other session types always report not
        // suspended.
        if (this.getSession() instanceof CFClientSessionBase)
        {
            // getSession() is called twice; a concurrent setServerURL between the calls could make
            // the two calls return different sessions.
            return ((CFClientSessionBase)this.getSession()).isSuspended();
        }
        else
        {
            // don't know, so just say no...
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#resume()
     */
    @Override
    public void resume() throws IOException
    {
        this.getSession().resume();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * sendRequest
     * (org.synorel.ibt.cacheserver.common.instruction.GetCompsInstruction)
     */
    @Override
    public Object sendRequest(GetCompsInstruction instruction) throws IOException,
            CacheException
    {
        try
        {
            // CFAppException and ClassNotFoundException are wrapped in CacheException so callers
            // see only IOException or CacheException; IOException passes through unchanged.
            return this.getSession().sendRequest(instruction);
        }
        catch (CFAppException e)
        {
            throw new CacheException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new CacheException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * sendRequest(org.synorel.ibt.cacheserver.common.instruction.GetCompsInstruction,
     * long)
     */
    @Override
    public Object sendRequest(GetCompsInstruction instruction, long timeout)
            throws IOException, CacheException
    {
        try
        {
            return this.getSession().sendRequest(instruction, timeout);
        }
        catch (CFAppException e)
        {
            throw new CacheException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new CacheException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.synorel.ibt.delivery.client.cache.communication.CacheCommunication#
     * shutdown()
     */
    @Override
    public void shutdown()
    {
        // Shutdown only closes the current session; a later call to any session method will lazily
        // create a new one.
        closeSession();
    }

    /**
     * Close the communication session. This is called whenever the server URL
     * changes or the communication is shut down.
     */
    private void closeSession()
    {
        // Held on the same lock as getSession(), so a session cannot be created and closed at the
        // same time.
        synchronized (this.lock)
        {
            try
            {
                if (this.session != null)
                {
                    // Cancel runs before close so outstanding requests are stopped rather than
                    // waited on.
                    this.session.cancel();
                    this.session.close();
                }
            }
            catch (Throwable e)
            {
                // not likely to amount to anything so best just to log it...
                log.warn("Failed to close CF session", e);
            }
            finally
            {
                // Cleared in finally so a failure in cancel or close still forces a fresh session
                // on next use.
                this.session = null;
            }
        }
    }

    /**
     * Get the communication CF session creating it first if necessary.
     * 
     * @return The CF Session
     * @throws IOException on errors
     */
    private CFClientSession getSession() throws IOException
    {
        synchronized (this.lock)
        {
            if (this.session == null)
            {
                log.info(
                        "Creating cache communication CF session, URL: '{}' ",
                        this.getServerURL());
                // A null URL is passed through as is; what happens then depends on the factory.
                this.session = CFClientSessionFactory.createSession(this.getServerURL(),
                        false);
            }
            return this.session;
        }
    }
}
