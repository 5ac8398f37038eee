package org.synorel.ibt.cacheserver.common.service;

import org.synorel.ibt.cacheserver.common.CacheServiceException;

/**
 * Authenticates the cache tokens of cache clients for a {@link CacheServiceHandler}.
 */
public interface CacheAuthenticationInterface {

    /**
     * @return the candidate id the token was issued to
     * @throws CacheServiceException if the token is not valid
     */
    String authenticate(String authToken) throws CacheServiceException;
}
