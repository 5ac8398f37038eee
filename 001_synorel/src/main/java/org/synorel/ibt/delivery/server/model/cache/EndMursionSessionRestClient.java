/*
 * Sends an end-session request as a JSON POST with HTTP basic authentication and turns the JSON
 * reply into an Ibt2MursionSessionResponse. The constructor fixes the target by appending
 * "/endsession" to the base URL. getEndMursionSessionResp opens a new connection for every attempt
 * and retries after any failure. Its finally block releases the reader, streams and connection
 * after each attempt, whether it succeeded or failed.
 */
package org.synorel.ibt.delivery.server.model.cache;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt2.note.kaltura.vo.Ibt2MursionSessionResponse;
import org.synorel.ibt2.note.kaltura.vo.MursionEndSessionRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndMursionSessionRestClient {
    private static final Logger logger = LoggerFactory.getLogger(EndMursionSessionRestClient.class);
    private String restUrl;
    private String userId;
    private String passwd;

    public EndMursionSessionRestClient(String restUrl, String userId, String passwd) {
        // The suffix is stored with the URL, so each request from this instance goes to the base
        // URL followed by "/endsession".
        this.restUrl = restUrl + "/endsession";
        this.userId = userId;
        this.passwd = passwd;
    }

    public Ibt2MursionSessionResponse getEndMursionSessionResp(MursionEndSessionRequest request)
            throws Exception {
        // The first attempt plus up to three retries makes four attempts at most. Failures move
        // retryCount from 0 to 1, 2 and 3, and a fourth failure throws. There is no pause between
        // attempts.
        int retryCount = 0;
        while (true) {
            OutputStream os = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            BufferedReader br = null;
            try {
                URL url = new URL(restUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                // Connecting and reading the response each time out after the same interval.
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setUseCaches(false);
                setUsernamePassword(conn, userId, passwd);
                Gson gson = new Gson();
                String requestBody = gson.toJson(request);
                logger.debug("while retryCount try requestBody : {}", requestBody);
                os = conn.getOutputStream();
                // String.getBytes() with no argument encodes the body in the platform default
                // charset.
                os.write(requestBody.getBytes());
                os.flush();
                is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                // The finally block still runs after this return, so the reader and connection are
                // closed before the parsed response reaches the caller.
                return gson.fromJson(br, Ibt2MursionSessionResponse.class);
            } catch (Exception ex) {
                logger.error("Error in getting endsession", ex);
                if (retryCount < 3) {
                    retryCount++;
                    continue;
                } else {
                    // The new exception carries no cause, so the underlying errors appear only in
                    // the log entries written on each attempt.
                    throw new Exception("Error in getting endsession");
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
                    // Close errors are only logged, so they never replace the returned response or
                    // the exception being thrown.
                    logger.info("error in closing", ex);
                }
            }
        }
    }

    /**
     * Returns the same connection it was given; the caller ignores the return value.
     */
    private URLConnection setUsernamePassword(URLConnection urlConnection, String username, String password)
            throws IOException {
        String authString = username + ":" + password;
        // The header value is "Basic " followed by Base64 of "username:password", encoded from
        // default-charset bytes.
        String authStringEnc = new String(Base64.encodeBase64String(authString.getBytes()));
        urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
        return urlConnection;
    }
}
