package org.synorel.ibt2.common.util.oauth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets OAuth 2 access tokens with the client credentials grant, and keeps them in named caches
 * until shortly before they expire.
 */
public class OauthServiceUtils {

	private static final Logger LOG = LoggerFactory.getLogger(OauthServiceUtils.class);
	/** A cached token is renewed this long before it expires. */
	private static final long EXPIRY_MARGIN = 60000L;

	private static final OauthServiceUtils INSTANCE = new OauthServiceUtils();

	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<String, Long> expiries = new ConcurrentHashMap<String, Long>();

	public static OauthServiceUtils getInstance() {
		return INSTANCE;
	}

	/** The token of the named cache, fetched again when it is missing or about to expire. */
	public synchronized String getCachedOAuthTokenByUrl(String cacheName, String tokenUrl, String clientId,
			String clientSecret, String audience) throws IOException {
		Long expiry = expiries.get(cacheName);
		if (expiry == null || System.currentTimeMillis() > expiry - EXPIRY_MARGIN) {
			JSONObject response = requestToken(tokenUrl, clientId, clientSecret, audience);
			tokens.put(cacheName, response.getString("access_token"));
			expiries.put(cacheName, System.currentTimeMillis() + response.optLong("expires_in", 0L) * 1000L);
		}
		return tokens.get(cacheName);
	}

	public String getOAuthTokenByUrl(String tokenUrl, String clientId, String clientSecret, String audience)
			throws IOException {
		return requestToken(tokenUrl, clientId, clientSecret, audience).getString("access_token");
	}

	private JSONObject requestToken(String tokenUrl, String clientId, String clientSecret, String audience)
			throws IOException {
		String body = "grant_type=client_credentials&client_id=" + enc(clientId) + "&client_secret="
				+ enc(clientSecret) + (audience == null ? "" : "&audience=" + enc(audience));
		HttpURLConnection con = (HttpURLConnection) new URL(tokenUrl).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = con.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			LOG.error("OAuth token request to {} failed: HTTP {}", tokenUrl, status);
			throw new IOException("OAuth token request to " + tokenUrl + " failed: HTTP " + status);
		}
		try (InputStream in = con.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String enc(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
