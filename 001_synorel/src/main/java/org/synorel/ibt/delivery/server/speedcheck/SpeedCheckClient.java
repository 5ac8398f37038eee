/*
 * Measures upload and download speed against an HTTP endpoint that speaks the checkType protocol,
 * and returns the results as "x.yyMbps" strings under the keys uploadSpeed and downloadSpeed. Each
 * check repeats its transfer checkTimes times and keeps the fastest run in the shared fields
 * maxSpeed, sizeLoaded and travelTime. It then times calibration requests that carry no payload,
 * so that request overhead and local stream work can be subtracted from that run's time. The
 * upload check runs before the download check, and an exception in either check ends the rest of
 * the measurement.
 */
package org.synorel.ibt.delivery.server.speedcheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Measures upload and download speed against the speed check servlet. The
 * shortest calibration request time is subtracted from the fastest transfer
 * time to remove the constant client side timing offset; when no calibration
 * run is faster than that transfer, the transfer time is used as it is.
 */
public class SpeedCheckClient {
	/**
	 * Logger for transfer and calibration failures; each failure is logged before the exception is
	 * rethrown.
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(SpeedCheckClient.class);

	/**
	 * Property key for the upload result; the download result uses the key below.
	 */
	public static String UPLOAD_SPEED = "uploadSpeed";

	public static String DOWNLOAD_SPEED = "downloadSpeed";

	private String checkUrl;
	private int payloadSize;
	private int timeoutInSec;
	/**
	 * Number of transfer runs and also of calibration runs in each check.
	 */
	private int checkTimes = 3;
	private int sizeLoaded;
	/**
	 * Fastest speed seen so far in the current check, in Mbit/s; each check resets it to 0 before
	 * its runs.
	 */
	private double maxSpeed = 0;
	/**
	 * Elapsed milliseconds of the fastest run, measured together with sizeLoaded, the number of
	 * bytes that run moved.
	 */
	private long travelTime;

	public SpeedCheckClient(String checkUrl, int payloadSize, int timeoutInSec) {
		this.checkUrl = checkUrl;
		this.payloadSize = payloadSize;
		this.timeoutInSec = timeoutInSec;
	}

	/**
	 * If the upload check fails, the download check never runs, and the returned Properties holds
	 * only the results set before the failure, which may be none.
	 */
	public Properties doSpeedCheck() {
		Properties speedCheckProp = new Properties();
		try {
			doUploadSpeedCheck(speedCheckProp);
			doDownloadSpeedCheck(speedCheckProp);
		} catch (Exception e) {
			// do nothing, exception is already logged before it's thrown
		}
		return speedCheckProp;
	}

	/**
	 * Form parameters go in the POST body here because the payload comes back in the response. The
	 * measured time covers connection setup as well as the transfer.
	 */
	private void doDownload() throws Exception {
		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			long startTime = System.currentTimeMillis();
			URL url = new URL(checkUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/octet-stream");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_CHECK_TYPE,
					SpeedCheckConstants.CHECK_TYPE_DOWNLOAD));
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_PAYLOAD_SIZE, String
					.valueOf(payloadSize)));
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_TIMEOUTINSEC, String
					.valueOf(timeoutInSec)));

			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.flush();

			is = conn.getInputStream();
			SpeedCheckStreamThread scsd = new SpeedCheckStreamThread(is);
			scsd.start();

			try {
				// Waits at most timeoutInSec seconds for the reader thread; an interrupt just ends
				// the wait early.
				scsd.join(timeoutInSec * 1000);
			} catch (InterruptedException ie) {
				// do nothing
			}

			// abort only sets a flag, so the thread stops before its next read and the speed is
			// computed from the bytes counted so far.
			if (!scsd.isCompleted()) {
				scsd.abort();
			}

			long endTime = System.currentTimeMillis();
			// Bytes times 8 divided by milliseconds gives kbit/s, and dividing by 1000 gives
			// Mbit/s. For example, 1,048,576 bytes in 2000 ms gives 4.19 Mbit/s.
			double downloadSpeed = scsd.getBytesReceived() * 8.0
					/ (endTime - startTime) / 1000;
			if (downloadSpeed > maxSpeed) {
				maxSpeed = downloadSpeed;
				sizeLoaded = scsd.getBytesReceived();
				travelTime = endTime - startTime;
			}
		} catch (Exception e) {
			LOG.error("error occurs while perform speed check for download", e);
			throw e;
		} finally {
			if (os != null)
				os.close();
			if (is != null)
				is.close();
			if (conn != null)
				conn.disconnect();
		}
	}

	private void doDownloadSpeedCheck(Properties speedCheckProp)
			throws Exception {
		try {
			maxSpeed = 0;
			// repeat the transfer and keep the fastest run
			for (int i = 0; i < checkTimes; i++) {
				doDownload();
			}
			// Starting from travelTime means a calibration run counts only if it is strictly
			// faster than the best transfer.
			long shortestCalibrationTime = travelTime;
			for (int i = 0; i < checkTimes; i++) {
				long calibrationTime = calibration(SpeedCheckConstants.CHECK_TYPE_DOWNLOAD,
						sizeLoaded);
				if (calibrationTime < shortestCalibrationTime) {
					shortestCalibrationTime = calibrationTime;
				}
			}
			// Example: 1,048,576 bytes with travelTime 2000 and shortest calibration 200 gives
			// 8,388,608 / 1800 / 1000 = 4.66 Mbps. Math.max keeps the divisor at least 1 ms when
			// travelTime is 0.
			String downloadSpeed = convertToInternetSpeedStr((sizeLoaded * 8.0)
					/ (shortestCalibrationTime < travelTime ? travelTime - shortestCalibrationTime
							: Math.max(travelTime, 1)) / 1000);
			speedCheckProp.setProperty(DOWNLOAD_SPEED, downloadSpeed);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The parameters go in the query string because the request body carries payloadSize zero
	 * bytes. The server answers with the number of bytes it counted.
	 */
	private void doUpload() throws Exception {
		HttpURLConnection conn = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			long startTime = System.currentTimeMillis();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_CHECK_TYPE,
					SpeedCheckConstants.CHECK_TYPE_UPLOAD));
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_PAYLOAD_SIZE, String
					.valueOf(payloadSize)));
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_TIMEOUTINSEC, String
					.valueOf(timeoutInSec)));
			URL url = new URL(checkUrl + "?" + getQuery(params));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Accept", "text/plain");
			conn.setRequestProperty("Content-Length",
					String.valueOf(payloadSize));
			conn.setConnectTimeout(30000);
			// The server may spend up to timeoutInSec seconds reading before it replies, so the
			// read timeout adds that time to the usual 30 seconds.
			conn.setReadTimeout(timeoutInSec * 1000 + 30000);
			conn.setUseCaches(false);

			os = conn.getOutputStream();
			IOUtils.copy(new PhantomInputStream(payloadSize), os);
			conn.connect();

			is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String bytesUploaed = br.readLine();
			Long endTime = System.currentTimeMillis();

			// A missing or non-numeric reply line throws NumberFormatException, which is logged
			// and rethrown.
			int uploadedSize = Integer.parseInt(bytesUploaed);
			double uploadSpeed = uploadedSize * 8.0 / (endTime - startTime)
					/ 1000;

			if (uploadSpeed > maxSpeed) {
				maxSpeed = uploadSpeed;
				travelTime = endTime - startTime;
				sizeLoaded = uploadedSize;
			}
		} catch (Exception e) {
			LOG.error("error occurs while perform speed check for upload", e);
			throw e;
		} finally {
			if (os != null)
				os.close();
			if (is != null)
				is.close();
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Same procedure as the download check, but each run uploads the payload. The size that is
	 * used is the byte count the server reported for the fastest run.
	 */
	private void doUploadSpeedCheck(Properties speedCheckProp) throws Exception {
		try {
			maxSpeed = 0;
			// repeat the transfer and keep the fastest run
			for (int i = 0; i < checkTimes; i++) {
				doUpload();
			}

			long shortestCalibrationTime = travelTime;
			for (int i = 0; i < checkTimes; i++) {
				long calibrationTime = calibration(SpeedCheckConstants.CHECK_TYPE_UPLOAD,
						sizeLoaded);
				if (calibrationTime < shortestCalibrationTime) {
					shortestCalibrationTime = calibrationTime;
				}
			}

			String uploadSpeed = convertToInternetSpeedStr((sizeLoaded * 8.0)
					/ (shortestCalibrationTime < travelTime ? travelTime - shortestCalibrationTime
							: Math.max(travelTime, 1)) / 1000);
			speedCheckProp.setProperty(UPLOAD_SPEED, uploadSpeed);
		} catch (Exception e) {
			LOG.error("error occurs while perform speed check for upload", e);
			throw e;
		}
	}

	/**
	 * Sends a request with no payload and returns its elapsed milliseconds. The local stream work
	 * done during the timing depends on the type: for upload it copies payloadSize zeros into a
	 * discarding sink, and for download it counts bytesReceived phantom bytes on a reader thread.
	 */
	private long calibration(String checkType, int bytesReceived)
			throws Exception {
		HttpURLConnection conn = null;
		OutputStream os = null;

		try {
			long startTime = System.currentTimeMillis();
			URL url = new URL(checkUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_CHECK_TYPE,
					SpeedCheckConstants.CHECK_TYPE_CALIBRATION));
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_CALIBRATION_TYPE, checkType));
			if (checkType.equals(SpeedCheckConstants.CHECK_TYPE_UPLOAD)) {
				params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_PAYLOAD_SIZE, String
						.valueOf(bytesReceived)));
				IOUtils.copy(new PhantomInputStream(payloadSize),
						new PhantomOutputStream());
			} else {
				params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_PAYLOAD_SIZE, String
						.valueOf(payloadSize)));
			}
			params.add(new BasicNameValuePair(SpeedCheckConstants.PARAM_TIMEOUTINSEC, String
					.valueOf(timeoutInSec)));

			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.flush();
			// Any status other than 200 throws, which ends the whole check.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception(
						"Invalid response code for speed check calibration "
								+ conn.getResponseCode());
			}
			if (checkType.equals(SpeedCheckConstants.CHECK_TYPE_DOWNLOAD)) {
				InputStream is = new PhantomInputStream(bytesReceived);
				SpeedCheckStreamThread scsd = new SpeedCheckStreamThread(is);
				scsd.start();

				try {
					scsd.join(timeoutInSec * 1000);
				} catch (InterruptedException ie) {
					// do nothing
				}
			}
			return System.currentTimeMillis() - startTime;
		} catch (Exception e) {
			LOG.error("error occurs while perform speed check calibration", e);
			throw e;
		} finally {
			if (os != null)
				os.close();
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Builds a URL-encoded form string, for example
	 * checkType=3&payloadSize=1048576&timeoutInSec=120. An empty list gives an empty string.
	 */
	private String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Rounds half up to two decimals, but the concatenation drops trailing zeros, so 4.5 becomes
	 * "4.5Mbps". An infinite or NaN value makes BigDecimal.valueOf throw NumberFormatException.
	 */
	private String convertToInternetSpeedStr(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP)
				.doubleValue()
				+ "Mbps";
	}

	/**
	 * Runs both checks with a 1 MiB payload and a 120 second timeout.
	 */
	public static void main(String[] args) {
		// the speed check servlet may be given as the first argument; by default the one of this machine
		SpeedCheckClient scc = new SpeedCheckClient(
				args.length > 0 ? args[0] : "http://localhost:8080/collector/speedcheck",
				1024 * 1024,
				120);
		// prints the measured speeds (uploadSpeed, downloadSpeed)
		System.out.println(scc.doSpeedCheck());
	}
}
