package org.synorel.ibt.delivery.client.cache.communication;

import org.synorel.ibt.delivery.client.cache.CacheException;

/**
 * Exception specific to cache communication.
 */
public class CacheCommunicationException extends CacheException
{

    /**
     * @param cause
     */
    public CacheCommunicationException(Throwable cause)
    {
        // All constructors delegate to CacheException, so callers that catch CacheException also
        // catch this type.
        super(cause);
    }

    /**
     * @param message
     */
    public CacheCommunicationException(String message)
    {
        super(message);
    }

    /**
     * @param message
     * @param cause
     */
    public CacheCommunicationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
