package org.synorel.ibt.cacheserver.common;

/**
 * Authentication of a cache proxy session failed. It carries the seed the client must hash with
 * its re-authentication token to authenticate again.
 */
public class CacheServiceAuthenticateException extends CacheServiceException {

    private static final long serialVersionUID = 1L;

    private String seed;

    public CacheServiceAuthenticateException(String message, String seed) {
        super(message);
        this.seed = seed;
    }

    public String getSeed() {
        return seed;
    }
}
