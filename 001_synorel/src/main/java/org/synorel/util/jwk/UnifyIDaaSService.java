package org.synorel.util.jwk;

/**
 * Reads identities from the tokens of the Unify identity service (IDaaS).
 */
public interface UnifyIDaaSService {

    /**
     * @return the user name the token's claims carry
     */
    String getUserNameFromJwt(String token) throws Exception;
}
