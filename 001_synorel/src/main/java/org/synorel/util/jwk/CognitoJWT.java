package org.synorel.util.jwk;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Verification;

/**
 * Entry point for verifying Cognito tokens: {@code CognitoJWT.require(algorithm).build()} gives a
 * verifier that checks the signature with the algorithm's key and the token's time claims.
 */
public final class CognitoJWT {

    private final Verification verification;

    private CognitoJWT(Verification verification) {
        this.verification = verification;
    }

    /**
     * @param algorithm the algorithm with the pool's public key, e.g. RSA256
     */
    public static CognitoJWT require(Algorithm algorithm) {
        return new CognitoJWT(JWT.require(algorithm));
    }

    public CognitoJWTVerifier build() {
        return new CognitoJWTVerifier(verification.build());
    }
}
