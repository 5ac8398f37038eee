package org.synorel.ibt.delivery.client.cache;

/**
 * Signals a failure of the client cache: loading, storing or fetching a component.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
