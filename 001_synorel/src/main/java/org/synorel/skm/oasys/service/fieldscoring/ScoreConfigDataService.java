package org.synorel.skm.oasys.service.fieldscoring;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches score configurations from the eSKM score config servlet and reads the ones that eSKM
 * posts. The servlet answers a GET with the serialized configuration
 * (see {@link FieldScoringSerialization}).
 */
public class ScoreConfigDataService {

	private static final Logger Log = LoggerFactory.getLogger(ScoreConfigDataService.class);

	/** The format version of the score configurations this library reads. */
	public static final int FORMAT_VERSION = 1;

	public static int getScoreConfigFormatVersion() {
		return FORMAT_VERSION;
	}

	public static boolean isFormatVersionCompatible(int version) {
		return version == FORMAT_VERSION;
	}

	public static ScoreConfig createScoreConfig(byte[] cfgData) throws FieldScoringException {
		try {
			return FieldScoringSerialization.deserialize(cfgData);
		} catch (IOException | ClassNotFoundException e) {
			throw new FieldScoringException("Invalid ScoreConfig data", e);
		}
	}

	public static ScoreConfig getScoreConfig(String url, String programCode, String testCode, String adminCode,
			String packageId) throws FieldScoringException {
		return fetch(url, programCode, testCode, adminCode, packageId, null);
	}

	/** With an OAuth access token. */
	public static ScoreConfig getScoreConfig(String url, String programCode, String testCode, String adminCode,
			String packageId, String token) throws FieldScoringException {
		return fetch(url, programCode, testCode, adminCode, packageId, "Bearer " + token);
	}

	/** With a user name and password. */
	public static ScoreConfig getScoreConfig(String url, String programCode, String testCode, String adminCode,
			String packageId, String userName, String password) throws FieldScoringException {
		String basic = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
		return fetch(url, programCode, testCode, adminCode, packageId, "Basic " + basic);
	}

	private static ScoreConfig fetch(String url, String programCode, String testCode, String adminCode,
			String packageId, String authorization) throws FieldScoringException {
		String query = "programCode=" + enc(programCode) + "&testCode=" + enc(testCode) + "&adminCode="
				+ enc(adminCode) + "&packageId=" + enc(packageId);
		Log.info("Get ScoreConfig from {}?{}", url, query);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query)
					.openConnection();
			if (authorization != null) {
				con.setRequestProperty("Authorization", authorization);
			}
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new FieldScoringException("ScoreConfig request to " + url + " failed: HTTP " + status);
			}
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				in.transferTo(data);
				return createScoreConfig(data.toByteArray());
			}
		} catch (IOException e) {
			throw new FieldScoringException("ScoreConfig request to " + url + " failed: " + e, e);
		}
	}

	private static String enc(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}
}
