package org.synorel.util.jwk;

/**
 * OAuth access to the Unify services.
 */
public interface UnifyOathService {

    /**
     * @param scope the configuration scope of the client credentials, e.g. "CLEP"
     * @return an access token for the scope
     */
    String getToken(String scope) throws Exception;
}
