package org.synorel.ibt.cacheserver.common;

/**
 * The server found no package list for the cache proxy.
 */
public class NoPackagesListException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public NoPackagesListException(String message, Throwable cause) {
        super(message, cause);
    }
}
