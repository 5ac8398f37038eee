package org.synorel.ibt.delivery.server.controller.candidate;

/**
 * Requests log uploads for a CP; implementations may decline.
 */
public interface CMPUtil {

    /**
     * Requests an upload of the log of the given CP.
     * 
     * @param cpId
     * @param expirationTime
     * @return whether the request was made
     */
    public boolean requestCPLogUpload(String cpId, long expirationTime);
}
