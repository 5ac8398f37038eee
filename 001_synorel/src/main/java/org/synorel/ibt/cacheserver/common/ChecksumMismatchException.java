package org.synorel.ibt.cacheserver.common;

/**
 * The checksum of the downloaded cache proxy files does not match the one the server expects.
 */
public class ChecksumMismatchException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public ChecksumMismatchException(String message) {
        super(message);
    }
}
