package org.synorel.ibt.cacheserver.common;

/**
 * The iBT system is undergoing maintenance, so a cache proxy cannot be started now.
 */
public class PPVCheckException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public PPVCheckException(String message) {
        super(message);
    }
}
