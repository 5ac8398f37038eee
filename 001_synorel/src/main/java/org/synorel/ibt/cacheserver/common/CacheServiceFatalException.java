package org.synorel.ibt.cacheserver.common;

/**
 * A cache service failure the caller cannot recover from by retrying (e.g. a failed re-authentication).
 */
public class CacheServiceFatalException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public CacheServiceFatalException(String message) {
        super(message);
    }
}
