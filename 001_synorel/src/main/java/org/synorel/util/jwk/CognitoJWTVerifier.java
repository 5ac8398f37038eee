package org.synorel.util.jwk;

import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.JWTVerifier;

/**
 * Verifies Cognito tokens; made by {@link CognitoJWT#build()}.
 */
public class CognitoJWTVerifier implements JWTVerifier {

    private final JWTVerifier verifier;

    CognitoJWTVerifier(JWTVerifier verifier) {
        this.verifier = verifier;
    }

    /**
     * @return the decoded token
     * @throws JWTVerificationException e.g. SignatureVerificationException or TokenExpiredException
     */
    public DecodedJWT verify(String token) throws JWTVerificationException {
        return verifier.verify(token);
    }

    public DecodedJWT verify(DecodedJWT jwt) throws JWTVerificationException {
        return verifier.verify(jwt);
    }
}
