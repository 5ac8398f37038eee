/*
 * Wraps Amazon Cognito for OAuth. It fetches access tokens with a scope's configured user
 * credentials, verifies incoming tokens against the pool's published JSON Web Key set, and reads
 * two settings from ConfigParamCache. authenticateToken decodes a token to get its key id, loads
 * the matching RSA public key from the pool's jwks.json, and checks the signature with RS256.
 * getToken decrypts the stored password with two secret keys, posts an InitiateAuth request and
 * returns AuthenticationResult.AccessToken. The two config readers decide whether OAuth checks
 * apply and which API calls are exempt, and both fall back to defaults on error.
 */
package org.synorel.ibt.delivery.server.common;

import com.auth0.jwk.Jwk;
import com.auth0.jwk.JwkProvider;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.encryption.EncryptionHelper;
import org.synorel.util.jwk.CognitoJWT;
import org.synorel.util.jwk.CognitoJWTDecoder;
import org.synorel.util.jwk.CognitoJWTVerifier;
import org.synorel.util.jwk.CognitoJwkProviderBuilder;
import org.synorel.util.jwk.UnifyOathService;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UnifyOAuthCognitoServiceImpl implements UnifyOathService {

	private static final Logger logger = LoggerFactory.getLogger(UnifyOAuthCognitoServiceImpl.class);

	/**
	 * Returns true or throws. Every failure, including a bad signature, ends in the outer catch
	 * and leaves as a plain Exception carrying the original message.
	 */
	public boolean authenticateToken(String token, String scope) throws Exception {

		Algorithm algorithm = null;
		DecodedJWT decodedJWT = null;
		boolean isTokenValid = false;

		/**
		 * Decode the token to find its key id and create the verifier.
		 */

			try {
				// This first decode only reads the header to get the key id to look up; the actual
				// verification happens further down.
				decodedJWT = new CognitoJWTDecoder(token);
				/**
				 * Now create a JWK provider to obtain the public key
				 */
				String jwksUrl = String.format("%s/%s/%s", ServerProperties.getCognitoAuthUrl(scope),
						ServerProperties.getCognitoPoolId(scope), "/.well-known/jwks.json");
				URL aws_kid_store_url = new URL(jwksUrl);

				// The provider loads keys from the jwks URL built from the scope's auth URL and
				// pool id.
				JwkProvider provider = new CognitoJwkProviderBuilder(aws_kid_store_url).build();

				Jwk jwk = provider.get(decodedJWT.getKeyId());
				// Only the public key is given, so this algorithm can verify signatures but cannot
				// sign.
				algorithm = Algorithm.RSA256((RSAPublicKey) jwk.getPublicKey(), null);

				CognitoJWTVerifier jwtVerifier = CognitoJWT.require(algorithm).build();

				try {
					decodedJWT = jwtVerifier.verify(token);
					isTokenValid = true;
				} catch (SignatureVerificationException e) {
					logger.error("authenticateToken: Cognito Token not valid", e);
					// The outer handler just below catches this rethrow, so callers never receive
					// SignatureVerificationException itself.
					throw new SignatureVerificationException(algorithm, e.getCause());
				}
			} catch (Exception e) {
				logger.error("authenticateToken:  error validating the Cognito token", e);
				throw new Exception(e.getMessage());
			}
			return isTokenValid;
		}

	@Override
	public String getToken(String scope) throws Exception {

		String oauthUrl = ServerProperties.getCognitoAuthUrl(scope);
		String clientId = ServerProperties.getCognitoClientId(scope);
		String clientPwd = ServerProperties.getCognitoPassword(scope);
		String key1 = ServerProperties.getSecretKey1();
		String key2 = ServerProperties.getSecretKey2();
		// The scope's password is stored encrypted and is decrypted with the two secret keys
		// before it goes into the request body. It is left out of the log line below.
		String decryptPassword = EncryptionHelper.decrypt(key1, key2, clientPwd);

		String userName = ServerProperties.getCognitoUserName(scope);
		String authFlow = ServerProperties.getCognitoAuthFLow(scope);
		HttpPost post = new HttpPost(oauthUrl);
		String jsonParams = String.format(
				"{\"ClientId\":\"%s\",\"AuthFlow\":\"%s\"," + "\"AuthParameters\":{\"USERNAME\": \"%s\",\"PASSWORD\": \"%s\"}}",
				clientId, authFlow, userName, decryptPassword);
		logger.info("scope={} clientId={},authFlow={},userName={}", scope, clientId, authFlow, userName);
		HttpClient client = HttpClientBuilder.create().build();
		HttpResponse response = null;
		String accessToken = null;

		try {
			post.setEntity(new StringEntity(jsonParams));
			// These two headers select the InitiateAuth action of the Cognito identity provider
			// JSON API.
			post.addHeader("X-Amz-Target", "AWSCognitoIdentityProviderService.InitiateAuth");
			post.addHeader("Content-Type", "application/x-amz-json-1.1");
			response = client.execute(post);

			int code = response.getStatusLine().getStatusCode();
			// if the response code from authorization server is 401 or 403 authorization
			// failed
			// and throw the exception

			if (code == 401 || code == 403) {
				logger.error("Could not authenticate with cognito pool using client credentials .");
				throw new RuntimeException("Could not retrieve access cognito token for client: " + clientId);
			}
			// Any status other than 401 or 403 goes on to parsing. A body without
			// AuthenticationResult.AccessToken throws from the JSON calls, and that error is
			// logged and rethrown just like the 401/403 RuntimeException.
			JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
			accessToken = json.getJSONObject("AuthenticationResult").getString("AccessToken");

		} catch (Exception e) {
			logger.error("authenticateToken:error getting the token from cognito", e);
			throw e;

		} finally {
			// Runs after both success and failure, so the connection is always released back to
			// the client.
			post.releaseConnection();
		}

		return accessToken;
	}

	/**
     * Provide Oauth yes/no are running for cognito token
     *
     * @return boolean
     */
    public boolean isOAuthRequiredFlag() {
        boolean oAuthReqiredConfigFlag = false;
		String propValue = null;
		try {
			// Only the text "true", in any letter case, turns checking on. A null value, any other
			// value, or an error reading the cache leaves the flag false.
			propValue = ConfigParamCache.getInstance().getParamValue("apcj", "oauth-validation-req-flag");
			if (propValue != null && propValue.equalsIgnoreCase("true")) {
				oAuthReqiredConfigFlag = true;
			}
		}catch(Throwable t) {
			logger.info("Error while checking the Oath flag, {}", t);
		}
        return oAuthReqiredConfigFlag;
    }
    
    /** Provide the list of oauth not required api calls
     *
     * @return List of API calls
     */
	public List<String> getOAuthNotRequiredApisList() {
		List<String> oAuthReqiredApisList = new ArrayList<String>();
		String propValue = null;
		try {
			// The value is a pipe-separated list; "a|b||c" gives [a, b, c] because StringTokenizer
			// skips empty tokens. A value with no pipe becomes a single entry, and a missing value
			// or any error gives an empty list.
			propValue = ConfigParamCache.getInstance().getParamValue("apcj", "oauth-not-req-api-calls-list");
			if (propValue != null) {
				if (propValue.contains("|")) {
					StringTokenizer token = new StringTokenizer(propValue, "|");
					while (token.hasMoreTokens()) {
						oAuthReqiredApisList.add(token.nextToken());
					}
				} else {
					oAuthReqiredApisList.add(propValue);
				}
			}
		} catch (Throwable t) {
			logger.info("Error while checking the Oath Req API Call List, {}", t);
		}
		return oAuthReqiredApisList;
	}

}
