package org.synorel.ibt.delivery.common.alert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts alerts as form-encoded HTTP requests on a separate thread. The caller waits at most the
 * shared alert timeout.
 */
public class STNAlertPoster implements AlertPoster {
	private static final Logger LOG = LoggerFactory.getLogger(STNAlertPoster.class);
	public static final String TEST_DELIVERY_SOURCE_TYPE = "driver";
	public static final String CACHE_PROXY_SOURCE_TYPE = "cache";

	public static final String SOURCE_ID_PARAM = "sourceid";
	public static final String SOURCE_TYPE_PARAM = "sourcetype";
	public static final String MSG_TYPE_PARAM = "msgtype";
	public static final String MSG_CODE_PARAM = "msgcode";
	public static final int POST_STATUS_SUCCESSFUL = 1;
	public static final int POST_STATUS_FAILED = -1;
	public static final int POST_STATUS_UNDETERMINED = 0;

	public static final String ALERT_MSG_TYPE = "alert";
	public static final String STATUS_MSG_TYPE = "status";

	public static final String SUCCESS_RESPONSE = "stnresp_success";
	public static final String INCORRECT_FORMAT_RESPONSE = "stnresp_format";
	public static final String BAD_DATA_RESPONSE = "stnresp_baddata";

	private String sourceId;
	private String sourceType;
	private String statusUrl;
	private String alertUrl;
	private int lastPostStatus = POST_STATUS_UNDETERMINED;

	/**
	 * Only gives poster threads distinct names. It is a plain static that is not synchronized, so
	 * names may repeat under concurrent posts.
	 */
	private static int threadCounter = 0;

	/**
	 * 
	 * @param sourceId
	 *            Client's identifier
	 * @param sourceType
	 *            Type of client: driver or proxy
	 * @param statusUrl
	 *            URL to post status to
	 * @param alertUrl
	 *            URL to post alerts to
	 */
	public STNAlertPoster(String sourceId, String sourceType,
			String statusUrl, String alertUrl) {
		this.sourceId = sourceId;
		this.sourceType = sourceType;
		this.statusUrl = statusUrl;
		this.alertUrl = alertUrl;
	}

	/**
	 * Sends status to the URL established at construction
	 * 
	 * @param status
	 *            The status to post
	 * @return Response of the message
	 */
	@Override
	public String postStatus(StatusAlert status) {
		// status must be non-null; its code is sent as msgcode.
		return this.post(statusUrl, STATUS_MSG_TYPE, status.getSTNCode());
	}

	/**
	 * Sends alert to the URL established at construction.
	 * 
	 * @param alert
	 *            The alert to post
	 * @return Response to the message
	 */
	@Override
	public String postAlert(AdminAlert alert) {
		return this.post(alertUrl, ALERT_MSG_TYPE, alert.getSTNCode());
	}

	/**
	 * 
	 * @return The status code corresponding to the last post performed.
	 */
	public int getLastPostStatus() {
		return this.lastPostStatus;
	}

	/**
	 * This method takes the given informaton and formats an 
	 * alert in the format required by the STN servlet handling
	 * external alerts and converts to an alert that can be
	 * passed over HTTP
	 * 
	 * @param type
	 *            The type of alert - admin or status
	 * @param code
	 *            The alert in question
	 * @return Properly formated alert
	 * @throws UnsupportedEncodingException
	 */
	public String alertToPostFormat(String type, String code)
			throws UnsupportedEncodingException {

		// Builds sourcetype=..&sourceid=..&msgtype=..&msgcode=.., with each value UTF-8
		// URL-encoded. For example, a type of "alert" and a code of "A 1" give
		// msgtype=alert&msgcode=A+1. URLEncoder throws on a null sourceType, sourceId or code.
		StringBuffer format = new StringBuffer();
		format.append(SOURCE_TYPE_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(this.sourceType, "UTF-8"));
		format.append("&");
		format.append(SOURCE_ID_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(this.sourceId, "UTF-8"));
		format.append("&");
		format.append(MSG_TYPE_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(type, "UTF-8"));
		format.append("&");
		format.append(MSG_CODE_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(code, "UTF-8"));

		return format.toString();
	}

	/**
	 * Waits at most the timeout read from UASAlertPoster, so both posters share one setting.
	 * Returns the server body, or null if the thread failed or has not finished.
	 */
	private String post(String url, String type, String code) {
		PosterThread pt = new PosterThread(url, type, code);
		pt.start();

		try {
			// join with a timeout of 0 would wait forever if the property is set to 0.
			pt.join(UASAlertPoster.getAlertPosterTimeout());
		} catch (InterruptedException ie) {
			LOG.error("Interrupted while waiting for '{}' to complete", pt
					.getName(), ie);
		}

		// The finished check skips the warning when the worker is only running its final cleanup.
		if (pt.isAlive() && !pt.isFinished()) {
			LOG.error(pt.getName() + " did not complete in {} ms, doing out best to terminate it.",
					Long.valueOf(UASAlertPoster.getAlertPosterTimeout()));
			// interrupt does not abort blocking socket I/O, so the thread may keep running. Its
			// response is ignored after this point.
			pt.interrupt();
		}

		// This may read the response while the worker still writes it; no synchronization
		// guarantees that the value is seen.
		return pt.getResponse();
	}

	private class PosterThread extends Thread {
		private String url;
		private String msgType;
		private String msgCode;
		private AtomicBoolean finished = new AtomicBoolean(false);
		private String response;

		public String getResponse() {
			return response;
		}

		public PosterThread(String url, String msgType, String msgCode) {
			// The counter increments while the poster is built, on the caller's thread.
			super("STN Poster-" + (++STNAlertPoster.threadCounter));
			this.url = url;
			this.msgType = msgType;
			this.msgCode = msgCode;
		}

		public boolean isFinished() {
			return finished.get();
		}

		public void run() {
			LOG.debug("Posting msgType: {}, code: {}", msgType, msgCode);

			String data = null;
			OutputStreamWriter wr = null;
			BufferedReader rd = null;

			try {
				// The body is built inside try, so an encoding failure is logged like any other
				// failure and finished is still set.
				data = STNAlertPoster.this
						.alertToPostFormat(msgType, msgCode);

				StringBuffer resp = new StringBuffer();
				// Send data
				URL postUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) postUrl
						.openConnection();
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				// Get the response from the server
				rd = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
				String line;
				// readLine drops the line breaks, so a multi-line body is joined into one string.
				while ((line = rd.readLine()) != null) {
					resp.append(line);
				}

				this.response = resp.toString();

				LOG.debug(
						"POST Outcome, response: '{}' , url: '{}' , date: [{}]",
						new Object[] { response, url, data });
				// Only the exact trimmed success token counts as success. Other bodies are logged
				// as errors but still returned.
				if (response.trim().equals(STNAlertPoster.SUCCESS_RESPONSE)) {
					LOG.debug("Post completed successfully.");
				} else {
					LOG
							.error(
									"Error posting alert, response: '{}' , url: '{}' , date: [{}]",
									new Object[] { response, url, data });
				}
			} catch (MalformedURLException mue) {
				LOG.error("Failed to post alert (malformed URL); data: {}",
						data);
			} catch (Throwable e) {
				LOG
						.error("Failed to post alert, url: '{}', data: '{}",
								new Object[] { url, data, e });
			} finally {
				if (wr != null) {
					try {
						wr.close();
					} catch (IOException ie) {
						LOG.error("Error closing alert post output stream", ie);
					}
				}
				if (rd != null) {
					try {
						rd.close();
					} catch (IOException ie) {
						LOG.error("Error closing alert post input stream", ie);
					}
				}

				// This is set last, after the streams close, so isFinished means the worker did
				// all its work.
				finished.set(true);
			}
		}
	}
}
