/*
 * Client-side contract of a remote session: sending serializable requests with a default or an
 * explicit timeout; pausing, resuming or cancelling a transfer in progress; observing requests
 * through listeners; and tuning compression, transfer rate, timeouts, retry count, access token
 * and fragment size.
 */
package org.synorel.ibt.cf.client;

import java.io.IOException;
import java.io.Serializable;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFException;

public interface CFClientSession extends CFClientConstant {
    void setCompressFlag(boolean compress) throws CFException;
    boolean getCompressFlag() throws CFException;

    /**
     * Returns the server's reply object; the declared exceptions cover transport failure, an
     * unknown reply class and application errors.
     */
    Object sendRequest(Serializable request) throws IOException, ClassNotFoundException,
                                                    CFAppException;
    Object sendRequest(Serializable request, long timeoutMillis) throws IOException,
                                                                        ClassNotFoundException,
                                                                        CFAppException;

    public void close();
    void suspend();
    public void resume();
    /**
     * Stops transfers in progress, unlike suspend, which only pauses them.
     */
    void cancel();
    
    public void addRequestListener(CFRequestListener listener);
    public void removeRequestListener(CFRequestListener listener);
    
    public boolean isStateful();
    
    public void setTransferRate(int bytesPerSec);
    
    public void setDefaultRequestTimeout(long timeout);
    public long getDefaultRequestTimeout();
    
    public void setInactivityTimeout(long timeoutMillis);
    public long getInactivityTimeout();

    public void setSessionRetryCount(int retryCount);

    /**
     * Sets the access token (see cf.server.CFTokenGenerator) sent with every later request of
     * this session; over HTTP as the request header {@value CFClientConstant#AUTH_TOKEN_HEADER}.
     * Null sends none.
     */
    public void setAuthToken(String authToken);

    /**
     * Returns the token last given to setAuthToken, or null.
     */
    public String getAuthToken();
 
    public int getSessionNo();
    
    /**
     * Server-side id of the session, as opposed to the local number from getSessionNo.
     */
    public String getSessionId();

    /**
     * Sets the size used to split large requests into pieces.
     */
    public void setFragmentSize(int fragmentSizeInBytes) throws CFAppException, IOException;
}
