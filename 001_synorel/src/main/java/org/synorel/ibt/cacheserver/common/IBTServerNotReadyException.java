package org.synorel.ibt.cacheserver.common;

/**
 * The iBT server has not finished starting, so it cannot serve cache requests yet.
 */
public class IBTServerNotReadyException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    public IBTServerNotReadyException(String message, Throwable cause) {
        super(message, cause);
    }
}
