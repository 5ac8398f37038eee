package org.synorel.ibt.cacheserver.common;

/**
 * The cache proxy's version differs from the server's: a new version must be installed.
 */
public class VersionMismatchException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public VersionMismatchException(String message) {
        super(message);
    }
}
