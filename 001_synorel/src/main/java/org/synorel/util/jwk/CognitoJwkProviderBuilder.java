package org.synorel.util.jwk;

import java.net.URL;

import com.auth0.jwk.JwkProviderBuilder;

/**
 * Builds the provider of a Cognito user pool's signing keys, read from the pool's JWKS document
 * (.../.well-known/jwks.json); keys are cached and fetches rate limited as JwkProviderBuilder does
 * by default.
 */
public class CognitoJwkProviderBuilder extends JwkProviderBuilder {

    /**
     * @param jwksUrl the full URL of the pool's JWKS document
     */
    public CognitoJwkProviderBuilder(URL jwksUrl) {
        super(jwksUrl);
    }
}
