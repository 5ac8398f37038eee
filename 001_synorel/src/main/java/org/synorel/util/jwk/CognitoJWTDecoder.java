package org.synorel.util.jwk;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

/**
 * A Cognito token decoded without verification, e.g. to read the key id (kid) that names the
 * pool's signing key before the token is verified.
 */
public class CognitoJWTDecoder implements DecodedJWT {

    private final DecodedJWT jwt;

    /**
     * @throws com.auth0.jwt.exceptions.JWTDecodeException if the token is not a JWT
     */
    public CognitoJWTDecoder(String token) {
        this.jwt = JWT.decode(token);
    }

    public String getToken() {
        return jwt.getToken();
    }

    public String getHeader() {
        return jwt.getHeader();
    }

    public String getPayload() {
        return jwt.getPayload();
    }

    public String getSignature() {
        return jwt.getSignature();
    }

    public String getAlgorithm() {
        return jwt.getAlgorithm();
    }

    public String getType() {
        return jwt.getType();
    }

    public String getContentType() {
        return jwt.getContentType();
    }

    public String getKeyId() {
        return jwt.getKeyId();
    }

    public Claim getHeaderClaim(String name) {
        return jwt.getHeaderClaim(name);
    }

    public String getIssuer() {
        return jwt.getIssuer();
    }

    public String getSubject() {
        return jwt.getSubject();
    }

    public List<String> getAudience() {
        return jwt.getAudience();
    }

    public Date getExpiresAt() {
        return jwt.getExpiresAt();
    }

    public Date getNotBefore() {
        return jwt.getNotBefore();
    }

    public Date getIssuedAt() {
        return jwt.getIssuedAt();
    }

    public String getId() {
        return jwt.getId();
    }

    public Claim getClaim(String name) {
        return jwt.getClaim(name);
    }

    public Map<String, Claim> getClaims() {
        return jwt.getClaims();
    }
}
