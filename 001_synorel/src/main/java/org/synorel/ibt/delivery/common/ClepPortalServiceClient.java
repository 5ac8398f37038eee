package org.synorel.ibt.delivery.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.synorel.ibt.delivery.admin.common.clep.PortalCancelResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalCheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalConsumeResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalFinalStatusResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalRPCheckinResponse;
import org.synorel.ibt.delivery.admin.common.clep.PortalRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Client of the serverless CLEP portal service: a request is posted as JSON, with basic
 * authentication, and the answer is read into the response type of the request type
 * (1 check-in, 2 cancel, 3 consume, 4 remote proctored check-in, 5 final status).
 */
public class ClepPortalServiceClient {

	private static final Logger LOG = LoggerFactory.getLogger(ClepPortalServiceClient.class);

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
			.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private final String url;
	private final String userId;
	private final String password;

	public ClepPortalServiceClient(String url, String userId, String password) {
		this.url = url;
		this.userId = userId;
		this.password = password;
	}

	/**
	 * @return the portal's answer, as the response type of the request type
	 */
	public Object makePortalRequest(PortalRequest request) throws ClepPortalServiceClientException {
		Class<?> responseType = responseTypeOf(request.getRequestType());
		HttpURLConnection conn = null;
		try {
			byte[] body = MAPPER.writeValueAsBytes(request);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((userId + ":" + password).getBytes(StandardCharsets.UTF_8)));
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ClepPortalServiceClientException("CLEP portal request type " + request.getRequestType()
						+ " failed with HTTP status " + status);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				answer.write(buf, 0, n);
			}
			is.close();
			return MAPPER.readValue(answer.toByteArray(), responseType);
		} catch (ClepPortalServiceClientException e) {
			throw e;
		} catch (Exception e) {
			LOG.error("CLEP portal request type {} to {} failed", request.getRequestType(), url, e);
			throw new ClepPortalServiceClientException("CLEP portal request failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Class<?> responseTypeOf(int requestType) throws ClepPortalServiceClientException {
		switch (requestType) {
		case 1:
			return PortalCheckinResponse.class;
		case 2:
			return PortalCancelResponse.class;
		case 3:
			return PortalConsumeResponse.class;
		case 4:
			return PortalRPCheckinResponse.class;
		case 5:
			return PortalFinalStatusResponse.class;
		default:
			throw new ClepPortalServiceClientException("Unknown CLEP portal request type " + requestType);
		}
	}
}
