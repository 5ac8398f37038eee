package org.synorel.ibt.delivery.client.cache.communication;

import java.io.IOException;

import org.synorel.ibt.cacheserver.common.instruction.GetCompsInstruction;
import org.synorel.ibt.delivery.client.cache.CacheException;

/**
 * Interface defining communication with the cache server. Implementations should
 * focus completely on the "mechanics" of the communication and not leverage any part
 * of the cache directly. Rather, communication needs should be provided by the cache
 * loaders or caches itself rather than assumptions made.
 */
public interface CacheCommunication
{
    /**
     * @param serverURL the cacheServerURL to set
     */
    public void setServerURL(String serverURL);

    /**
     * @return the cacheServerURL
     */
    public String getServerURL();

    /**
     * @param transferRate transfer rate
     * @throws IOException on errors
     */
    public void setTransferRate(int transferRate) throws IOException;

    /**
     * @param inactivityTimeout inactivity timeout
     * @throws IOException on errors
     */
    public void setInactivityTimeout(long inactivityTimeout) throws IOException;

    /**
     * @param requestTimeout request timeout
     * @throws IOException on errors
     */
    public void setDefaultRequestTimeout(long requestTimeout) throws IOException;

    /**
     * Suspend communication
     * @throws IOException on errors
     */
    public void suspend() throws IOException;

    /**
     * @return true if suspended, false otherwise
     * @throws IOException on errors
     */
    public boolean isSuspended() throws IOException;

    /**
     * resume communication
     * @throws IOException on errors
     */
    public void resume() throws IOException;

    /**
     * @param instruction cache instruction
     * @return hashmap
     * @throws IOException on io errors
     * @throws CacheException on exceptions internal to the thread or fetch request
     */
    public Object sendRequest(GetCompsInstruction instruction)
            throws IOException, CacheException;

    /**
     * @param instruction cache instruction
     * @param timeout The request will timeout if no data is received within the timeout
     *            period. Value of zero is considered to be infinite
     * @return hashmap
     * @throws IOException on io errors
     * @throws CacheException on exceptions internal to the thread or fetch request
     */
    public Object sendRequest(GetCompsInstruction instruction, long timeout)
            throws IOException, CacheException;

    /**
     * Terminate this communication object basically freeing any resources being used,
     * canceling any outstanding requests.
     */
    public void shutdown();
}
