package org.synorel.ibt.cacheserver.common;

/**
 * The token a cache proxy was launched with has expired.
 */
public class CacheProxyTokenExpiredException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public CacheProxyTokenExpiredException(String message) {
        super(message);
    }
}
