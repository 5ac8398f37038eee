/*
 * Holds one authentication token per station in a concurrent map. setToken stores a token, and
 * authenticate later compares a presented token with it. removeStation, called by StationStatus
 * whenever a station leaves, drops the token and ends the station's "wba-" session in the main
 * frame. authenticateLaunchId is separate from the map: it posts a launch id and token as JSON to
 * a REST validation endpoint, using basic authentication and retries. getInstance creates the
 * single instance lazily, and its first call reads the configuration.
 */
package org.synorel.ibt.delivery.admin.cp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.common.JsonifyUtil;
import org.synorel.ibt.delivery.server.auth.ValidateAuthTokenResponse;
import org.synorel.ibt2.common.rs.dto.ValidateUnifyAuthTokenRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages token for Administration station.
 *
 */
public class WBAAuthTokenManager {
    public static final String unify_tokStr = "unify-tok";
    public static final String unify_stationIdStr = "unify-station-id";
    public static final String unify_launchidStr = "unify-launch-id";

    private static final Logger Log = LoggerFactory.getLogger(WBAAuthTokenManager.class);
    private static WBAAuthTokenManager instance = null;

    /**
     * ConcurrentHashMap rejects null keys and values, so setToken needs a non-null token as well
     * as a non-null station id.
     */
    private ConcurrentHashMap<StationId, String> stationID_TokenMap = new ConcurrentHashMap<>();

    /**
     * The three configuration values are read once, when the instance is built. Later
     * configuration changes are not seen.
     */
    private String authenticateUrl = CacheProxyConfiguration.getCodeBase();

    private String authenticateUser = CacheProxyConfiguration.getValidateAuthTokenRestUser();

    private String authenticatepwd = CacheProxyConfiguration.getValidateAuthTokenRestPWD();

    private WBAAuthTokenManager() {
        // Everything from the last "/ibt" onward is cut off and the validation path is appended.
        // For example, ".../ctx/ibt/app" becomes ".../ctx/rs/authorization/validateAuthToken".
        // Without "/ibt", the code base is used unchanged as the endpoint.
        int index = authenticateUrl.lastIndexOf("/ibt");
        if (index > -1) {
            authenticateUrl = authenticateUrl.substring(0, index);
            authenticateUrl += "/rs/authorization/validateAuthToken";
        }
        Log.info("authenticateurl={} authenticateUser={}", authenticateUrl, authenticateUser);

    }

    public static WBAAuthTokenManager getInstance() {
        if (instance == null) {
            instance = new WBAAuthTokenManager();
        }
        return instance;
    }

    public void setToken(StationId stationId, String token) {
        if (stationId != null) {
            stationID_TokenMap.put(stationId, token);
            Log.info("setToken stationId={}", stationId);
        } else {
            Log.error("Cannot setToken: StationId is null/invalid");
        }

    }

    /**
     * A null id returns null without logging. A missing token logs every managed id to help trace
     * why the lookup failed.
     */
    public String getToken(StationId stationId) {
        String token = null;
        if (stationId != null) {
            token = stationID_TokenMap.get(stationId);
            if (token == null) {
                Log.info("Unable to find token for stationId={}", stationId);
                display();
            }
        }
        return token;
    }

    private void display() {
        if (stationID_TokenMap != null && !stationID_TokenMap.isEmpty()) {
            Log.info("Currently Managed stationIds");
            Iterator<StationId> iterator = stationID_TokenMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                Log.info("stationId={} ", key);
            }
        }
    }

    /**
     * retryCount starts at 0 and rises by one on each failed attempt, whether the failure is a
     * non-200 code, an exception or an empty body. A failure with retryCount already at 3 throws,
     * so there are at most four attempts, made one right after another.
     */
    public ValidateAuthTokenResponse authenticateLaunchId(String launchid, String token) throws Exception {
        ValidateAuthTokenResponse validateAuthTokenResponse = null;
        ValidateUnifyAuthTokenRequest request = new ValidateUnifyAuthTokenRequest();
        request.setLaunchId(launchid);
        request.setAuthToken(token);

        // retry 3 times, then fail
        int retryCount = 0;
        while (true) {
            URL url = null;
            HttpURLConnection conn = null;
            OutputStream os = null;
            InputStream is = null;
            BufferedReader br = null;

            try {
                url = new URL(this.authenticateUrl);
                Log.info("Rest authenticateUrl={}", this.authenticateUrl);

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");

                int connectTimeout = 30000;
                int readTimout = 30000;

                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimout);
                conn.setUseCaches(false);

                setUsernamePassword(conn, authenticateUser, authenticatepwd);
                String requestBody = JsonifyUtil.jsonify(request);

                os = conn.getOutputStream();
                os.write(requestBody.getBytes());
                os.flush();

                // A non-200 code on the fourth attempt throws inside the try, and the catch below
                // throws again, so the caller sees the same RuntimeException either way.
                if (conn.getResponseCode() != 200) {
                    Log.error("Error calling Auhentication Service. Response code:" + conn.getResponseCode());
                    if (retryCount < 3) {
                        retryCount++;
                        continue;
                    } else {
                        throw new RuntimeException("Error calling Auhentication Service");
                    }
                }

                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                // Only the first line of the body is parsed, so the response JSON must arrive on a
                // single line.
                String json = br.readLine();

                if (json == null) {
                    throw new RuntimeException("Error calling Authentication service");
                }
                validateAuthTokenResponse = (ValidateAuthTokenResponse) JsonifyUtil.unjsonify(json,
                        ValidateAuthTokenResponse.class);
                // The break runs the finally block before leaving the loop, so the streams are
                // closed on success too.
                break;
            } catch (Exception ex) {
                Log.error("Error calling Auhentication Service", ex);
                if (retryCount < 3) {
                    retryCount++;
                    continue;
                } else {
                    throw new RuntimeException("Error calling Authentication service");
                }
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }

                } catch (Exception ex) {
                    Log.info("error in closing", ex);
                }
            }
        }

        return validateAuthTokenResponse;
    }

    /**
     * Builds a basic authentication header from "user:password", Base64-encoded using the bytes of
     * the platform default charset.
     */
    private URLConnection setUsernamePassword(URLConnection urlConnection, String strUsername, String strPassword)
            throws IOException {

        String authString = strUsername + ":" + strPassword;
        String authStringEnc = new String(Base64.encodeBase64(authString.getBytes()));
        urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
        return urlConnection;

    }

    /**
     * The startup authentication type is only logged. The result is true only when a stored token
     * exists and equals wbaToken exactly. A null id, a missing token or a mismatch gives false.
     */
    public boolean authenticate(StationId stationid, String wbaToken) {
        boolean ret = false;
        if (stationID_TokenMap != null) {
            Log.info(" Number of stations currently managed are ={}", stationID_TokenMap.size());
        }

        if (stationid != null) {
            String authType = CacheProxyMode5.getInstance().getAdminStationStartupAuthentiateType();
            Log.info("Validating*****AuthType={} for stationId={}", authType, stationid);

            String token = getToken(stationid);
            if (token != null && token.equals(wbaToken)) {
                Log.info("*****Authenticate success with token for stationId={}", stationid);
                ret = true;
            } else {
                Log.info("*****Failed to Authenticate with token for stationId={}", stationid);
                ret = false;
            }
        } else {
            Log.info("*****Failed to Authenticate as stationId is invalid/null");
        }
        return ret;
    }

    /**
     * The session is ended for any non-null id, even when no token was stored for it. The session
     * name is "wba-" followed by the station name.
     */
    public void removeStation(StationId id) {
        if (id != null) {
            if (stationID_TokenMap.containsKey(id)) {
                Log.info("Removing the station from managing tokens as the station may be disconnected={}", id);
            }
            stationID_TokenMap.remove(id);
            CacheProxyMode5.getInstance().getMainFrame().sessionEnded("wba-" + id.getName());
        }

    }

}
