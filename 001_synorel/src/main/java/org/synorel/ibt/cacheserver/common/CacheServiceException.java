package org.synorel.ibt.cacheserver.common;

import org.synorel.ibt.cf.common.CFAppException;

/**
 * Base exception of the cache service: thrown by the cache server, the cache proxy and the local
 * server services when a cache request cannot be served.
 */
public class CacheServiceException extends CFAppException {

    private static final long serialVersionUID = 1L;

    public CacheServiceException(String message) {
        super(message);
    }

    public CacheServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
