/*
 * Extracts a lower-cased user name from a JWT by Base64url-decoding its claims segment. It uses
 * preferred_username when that claim is present, otherwise the part of unique_name before '@'.
 */
package org.synorel.ibt.delivery.server.common;

import java.util.Base64;

import org.synorel.util.jwk.UnifyIDaaSService;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UnifyIDaaSServiceImpl implements UnifyIDaaSService {
	
	private static final Logger logger = LoggerFactory.getLogger(UnifyIDaaSServiceImpl.class);
	
	@Override
	public String getUserNameFromJwt(String token) throws Exception {
		// The token needs at least two dot-separated parts; with fewer, index 1 throws before any
		// claim is read.
		String[] jwtPart = token.split("\\.");
        Base64.Decoder decoder = Base64.getUrlDecoder();
        // the header is decoded but not used
        new String(decoder.decode(jwtPart[0]));
        String jwtClaims = new String(decoder.decode(jwtPart[1]));
        JSONObject userObj = new JSONObject(jwtClaims);
        String userUniqueName = null;
        try {
            // getString throws when the claim is absent. The catch turns that into a log line, so
            // the unique_name fallback below still runs.
            if (null != userObj.getString("preferred_username")) {
                userUniqueName = userObj.getString("preferred_username").toLowerCase();
            }
        } catch (Exception e) {
            logger.info("Ignore preferred_username ");
        }
        try {
            if (userUniqueName == null) {
                // fall back to the part of unique_name before '@'
                String[] userUniqueNameSplit = userObj.getString("unique_name").toLowerCase().split("@");
                userUniqueName = userUniqueNameSplit[0];
            }
        } catch (Exception e) {
            logger.error("Ignore unique_name :: ", e);
        }
        logger.info("getUserNameFromJwt userUniqueName={}", userUniqueName);
		return userUniqueName;
	}

}
