/*
 * Sends a session-creation request as JSON over HTTP POST with Basic credentials and maps the JSON
 * reply into a response object. The constructor fixes the endpoint and credentials. Each call to
 * getMursionSessionResp opens a fresh connection for every attempt and retries on any exception.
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
import org.synorel.ibt2.note.kaltura.vo.MursionSessionRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateMursionSessionRestClient {
	private static final Logger logger = LoggerFactory.getLogger(CreateMursionSessionRestClient.class);
	private String restUrl;
	private String userId;
	private String passwd;
	
	public CreateMursionSessionRestClient(String restUrl, String userId, String passwd) {
		// The path segment is appended here, so restUrl must be the base address without it.
		this.restUrl = restUrl + "/createsession";
		this.userId = userId;
		this.passwd = passwd;
	}
	
	public Ibt2MursionSessionResponse getMursionSessionResp(MursionSessionRequest request) throws Exception {
		
		// Counts failed attempts; with the check below, the request runs up to four times, with no
		// pause between attempts.
		int retryCount = 0;
		while (true) {
			OutputStream os = null;
			HttpURLConnection conn =null;
			InputStream is = null;
			BufferedReader br = null;
			try {
				URL url = new URL(restUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Accept", "application/json");
				// Both values are in milliseconds, so one attempt can wait about 60 seconds in
				// total, and four attempts about 240 seconds.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				// Headers must be set before getOutputStream, because that call starts the
				// request.
				setUsernamePassword(conn, userId, passwd);
				Gson gson=new Gson();
				String requestBody=gson.toJson(request);
				logger.debug("CreateMursionSessionRestClient: while retryCount try requestBody : {}", requestBody);
				os = conn.getOutputStream();
				os.write(requestBody.getBytes());
				os.flush();

				is = conn.getInputStream();
				// getInputStream throws an IOException on HTTP error statuses, so a 4xx or 5xx
				// reply is retried like a network failure.
				br = new BufferedReader(new InputStreamReader(is));
				return gson.fromJson(br, Ibt2MursionSessionResponse.class);
			} catch (Exception ex) {
				logger.error("Error in getting createsession: ", ex);
				logger.error("CreateMursionSessionRestClient: Error in getting createsession: " + ex.getMessage());
				// After the fourth failure, the exception thrown carries only a fixed message; the
				// cause appears only in the log.
				if (retryCount < 3) {
					retryCount++;
				} else {
					throw new Exception("CreateMursionSessionRestClient: Error in getting createsession");
				}
			} finally {
				// Runs after every attempt, including a successful return. A close error is only
				// logged and never replaces the result.
				try {
					if (br!=null) {
						br.close();
					}
					if (is!=null) {
						is.close();
					}
					if (os!=null) {
						os.close();
					}
					if (conn!=null) {
						conn.disconnect();
					}

				} catch (Exception ex) {
					logger.info("CreateMursionSessionRestClient: error in closing", ex);
				}
			}

		}
	}
	private URLConnection setUsernamePassword(URLConnection urlConnection,String username,String password) throws IOException{
		String authString = username+":"+password;
		String authStringEnc = new String(Base64.encodeBase64String(authString.getBytes()));
		urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);

		return urlConnection;
	}
}
