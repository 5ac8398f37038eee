package org.synorel.ibt.delivery.client.cache.communication;

/**
 * exception specific to cache communication iff (if and only if)
 * the implementation of the cache communication can determine that 
 * a different communication mode could possibly be used
 * to perform the communication needed.
 * 
 */
public class CacheCommunicationMode5Exception extends CacheCommunicationException
{

    /**
     * @param message
     */
    public CacheCommunicationMode5Exception(String message)
    {
        // Only a message constructor exists, so this exception never carries a cause.
        super(message);
    }
}
