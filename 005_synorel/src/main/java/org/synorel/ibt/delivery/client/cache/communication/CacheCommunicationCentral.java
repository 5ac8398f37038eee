package org.synorel.ibt.delivery.client.cache.communication;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class acts as a factory for cache communication instances. Additionally, it
 * serves as centralized access to some settings and behaviors used by the communication
 * classes. All communication instances are driven toward the same URL. This class
 * provides a way to handle multiple types of cache communications (primary and
 * immediate) in a centralized fashion so that the communications can be easily shared
 * throughout the codebase.
 */
public class CacheCommunicationCentral
{
    private static final Logger log = LoggerFactory.getLogger(CacheCommunicationCentral.class);

    /**
     * URL for the cache server. This is where the communications will focus their
     * efforts.
     */
    private String cacheServerURL;

    /**
     * Flag indicating if this instance has been shutdown.
     */
    private final AtomicBoolean shutdownFlag = new AtomicBoolean(false);

    /**
     * The "primary" cache communication instance.
     */
    private CacheCommunication primaryCommunication;

    /**
     * The "immediate" cache communication instance. It is kept separate from the primary
     * communication instance so that immediately needed data can be requested
     * independently of the primary communication.
     */
    private CacheCommunication immediateCommunication;

    /**
     * shutdown the instance of this class. This will drive shutdown for the primary and
     * immediate cache communications.
     */
    public synchronized void shutdown()
    {
        // Repeated shutdown calls return early, so the communications are shut down at most once.
        if (this.getShutdownFlag().get())
        {
            log.debug("Cache communication central shutdown called again");
            return;
        }
        this.getShutdownFlag().set(true);
        // The URL is cleared so nothing created later can reuse it; the getters refuse anyway once
        // the flag is set.
        this.cacheServerURL = null;
        log.debug("Shutting down primary cache communication.");
        // Each communication is shut down in its own try block, so a failure in the primary one
        // does not skip the immediate one.
        if (this.primaryCommunication != null)
        {
            try
            {
                this.primaryCommunication.shutdown();
            }
            catch (Throwable e)
            {
                // best we can do here is log it...
                log.warn("Error shutting down primary cache communication", e);
            }
            finally
            {
                // Dropped in finally so a failed shutdown never leaves a stale instance that a
                // later call could hand out.
                this.setPrimaryCacheCommunication(null);
            }
        }
        log.debug("Done shutting down primary communication.");
        log.debug("Shutting down immediate cache communication.");
        if (this.immediateCommunication != null)
        {
            try
            {
                this.immediateCommunication.shutdown();
            }
            catch (Throwable e)
            {
                // best we can do here is log it...
                log.warn("Error shutting down immediate cache communication", e);
            }
            finally
            {
                this.setImmediateCacheCommunication(null);
            }
        }
        log.debug("Done shutting down immediate cache communication.");
    }

    /**
     * Set cache server URL
     * 
     * @param cacheServerURL URL of the cache server
     * @throws CacheCommunicationException on errors such as if invoked after this
     *             instance has been shutdown
     */
    public final synchronized void setCacheServerURL(final String cacheServerURL)
            throws CacheCommunicationException
    {
        // Rejected after shutdown so a late URL change cannot bring communications back to life.
        if (this.getShutdownFlag().get())
        {
            throw new CacheCommunicationException("Cache communications have been shutdown.");
        }
        log.debug("Setting cache server URL:'{}' ", cacheServerURL);
        this.cacheServerURL = cacheServerURL;
        // Only existing communications are updated; ones created later read the URL when they are
        // built. Each update closes that communication's current session.
        if (this.primaryCommunication != null)
        {
            this.primaryCommunication.setServerURL(cacheServerURL);
        }
        if (this.immediateCommunication != null)
        {
            this.immediateCommunication.setServerURL(cacheServerURL);
        }
    }

    /**
     * Get the cache server URL
     * 
     * @return The cache server URL
     */
    public final synchronized String getCacheServerURL()
    {
        return this.cacheServerURL;
    }

    /**
     * Gets the primary cache communication, creating it if necessary. Invoking this
     * method each time the communication instance is required is a best practice.
     * 
     * @return the cache communication
     * @throws CacheCommunicationException on errors such as invoking this method after
     *             the instance of this class has been shutdown
     */
    public synchronized CacheCommunication getPrimaryCacheCommunication()
            throws CacheCommunicationException
    {
        // The check and the lazy creation share the instance lock, so shutdown cannot run between
        // them and leave an orphaned instance.
        if (this.getShutdownFlag().get())
        {
            throw new CacheCommunicationException("Cache communications have been shutdown.");
        }
        if (this.primaryCommunication == null)
        {
            log.debug("Creating primary cache communication");
            this.primaryCommunication = new CFCacheCommunication();
            // The URL may still be null here if it has not been set yet; the session is only
            // created on first use.
            this.primaryCommunication.setServerURL(this.getCacheServerURL());
        }
        return this.primaryCommunication;
    }

    /**
     * Set the primary cache communication instance.
     * 
     * @param primaryCommunication the instance to set
     */
    protected void setPrimaryCacheCommunication(CacheCommunication primaryCommunication)
    {
        // Not synchronized; the public callers reach it from synchronized methods.
        this.primaryCommunication = primaryCommunication;
    }

    /**
     * Gets the immediate cache communication, creating it if necessary. Invoking this
     * method each time the communication instance is required is a best practice.
     * 
     * @return the cache communication
     * @throws CacheCommunicationException on errors such as invoking this method after
     *             the instance of this class has been shutdown
     */
    public synchronized CacheCommunication getImmediateCacheCommunication()
            throws CacheCommunicationException
    {
        if (this.getShutdownFlag().get())
        {
            throw new CacheCommunicationException("Cache communications have been shutdown.");
        }
        if (this.immediateCommunication == null)
        {
            log.debug("Creating immediate cache communication");
            this.immediateCommunication = new CFCacheCommunication();
            this.immediateCommunication.setServerURL(this.getCacheServerURL());
        }
        return this.immediateCommunication;
    }

    /**
     * Set the immediate communication instance.
     * 
     * @param immediateCommunication the instance to set
     */
    protected void setImmediateCacheCommunication(CacheCommunication immediateCommunication)
    {
        this.immediateCommunication = immediateCommunication;
    }

    /**
     * Determine if this instance is shutdown.
     * 
     * @return true if it is, otherwise false.
     */
    boolean isShutdown()
    {
        return this.getShutdownFlag().get();
    }

    /**
     * Get the flag indicating whether this instance has been shutdown.
     * 
     * @return the flag
     */
    protected AtomicBoolean getShutdownFlag()
    {
        return this.shutdownFlag;
    }
}
