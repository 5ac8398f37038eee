package org.synorel.ibt.delivery.common.alert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works like STNAlertPoster but uses UAS parameter names and codes. response starts as
 * POST_STATUS_UNDEFINED_ERROR instead of null.
 */
public class UASAlertPoster implements AlertPoster {
	private static final Logger LOG = LoggerFactory.getLogger(UASAlertPoster.class);
	
	public static final String TEST_DELIVERY_SOURCE_TYPE = "Event";
	public static final String CACHE_PROXY_SOURCE_TYPE = "Cache";

	public static final String SOURCE_ID_PARAM = "SourceId";
	public static final String SOURCE_TYPE_PARAM = "SourceType";
	public static final String MSG_TYPE_PARAM = "MessageType";
	public static final String MSG_CODE_PARAM = "ClientMessageCodeList";
	public static final String CLIENT_CODE_PARAM = "ClientCode";
	public static final String CLIENT_CODE_VALUE = "ETS";
	public static final String POST_STATUS_SUCCESSFUL = "0000";
	public static final String POST_STATUS_FAILED = "0001";
	public static final String POST_STATUS_SHUTDOWN_CP = "0002";
	public static final String POST_STATUS_UNDEFINED_ERROR = "0003";

	public static final String ALERT_MSG_TYPE = "Alert";
	public static final String STATUS_MSG_TYPE = "Status";

	private String sourceId;
	private String sourceType;
	private String statusUrl;
	private String alertUrl;
	private String lastPostStatus = POST_STATUS_UNDEFINED_ERROR;

	/**
	 * Used only for thread names and not synchronized, so names may repeat.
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
	public UASAlertPoster(String sourceId, String sourceType, String statusUrl,
			String alertUrl) {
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
		// Sends the status's Prometric code, not its STN code.
		return this.post(statusUrl, STATUS_MSG_TYPE, status.getPrometricCode());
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
		return this.post(alertUrl, ALERT_MSG_TYPE, alert.getPrometricCode());
	}

	/**
	 * 
	 * @return The status code corresponding to the last post performed.
	 */
	public String getLastPostStatus() {
		return this.lastPostStatus;
	}

	/**
	 * This method takes the given informaton and formats an 
	 * alert in the format required by the UAS servlet handling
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

		// Builds MessageType=..&ClientCode=ETS&SourceType=..&SourceId=..&ClientMessageCodeList=...
		// ClientCode is a fixed constant and is not encoded. Null fields make URLEncoder throw.
		StringBuffer format = new StringBuffer();
		format.append(MSG_TYPE_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(type, "UTF-8"));
		format.append("&");
		format.append(CLIENT_CODE_PARAM);
		format.append("=");
		format.append(CLIENT_CODE_VALUE);
		format.append("&");
		format.append(SOURCE_TYPE_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(this.sourceType, "UTF-8"));
		format.append("&");
		format.append(SOURCE_ID_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(this.sourceId, "UTF-8"));
		format.append("&");
		format.append(MSG_CODE_PARAM);
		format.append("=");
		format.append(URLEncoder.encode(code, "UTF-8"));

		return format.toString();
	}

	/**
	 * Returns the trimmed server body. On failure or timeout it returns
	 * POST_STATUS_UNDEFINED_ERROR, or possibly a partial value read without synchronization.
	 */
	private String post(String url, String type, String code) {
		PosterThread pt = new PosterThread(url, type, code);
		pt.start();

		try {
			pt.join(UASAlertPoster.getAlertPosterTimeout());
		} catch (InterruptedException ie) {
			LOG.error("Interrupted while waiting for '{}' to complete ", pt.getName(), ie);
		}

		if (pt.isAlive() && !pt.isFinished()) {
			LOG.error(pt.getName() + " did not complete in "
					+ UASAlertPoster.getAlertPosterTimeout() + "ms, "
					+ " doing our best to terminate it.");
			pt.interrupt();
		}

		this.lastPostStatus = pt.getResponse();
		return this.lastPostStatus;
	}

	private class PosterThread extends Thread {
		private String url;
		private String msgType;
		private String msgCode;
		private AtomicBoolean finished = new AtomicBoolean(false);
		/**
		 * Callers get this code, not null, when the post fails before a body is read.
		 */
		private String response = POST_STATUS_UNDEFINED_ERROR;

		public String getResponse() {
			return response;
		}

		public PosterThread(String url, String msgType, String msgCode) {
			super("UAS Poster-" + (++UASAlertPoster.threadCounter));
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
				data = UASAlertPoster.this.alertToPostFormat(msgType, msgCode);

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

				StringBuffer resp = new StringBuffer();
				// Get the response from the server
				rd = new BufferedReader(new InputStreamReader(conn
						.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
					resp.append(line);
				}

				// resp.toString never returns null, so the check below only guards the trim.
				this.response = resp.toString();
				// The body is trimmed so it can be compared directly with the four-digit status
				// constants.
				if (response != null) {
					response = response.trim();
				}
				LOG.debug(
						"POST Outcome, response: {}, url:'{}', data: [{}]",
						new Object[] { response, url, data });
			} catch (Throwable e) {
				LOG.error("Failed to post alert, url:'{}', data: [{}]", new Object[]{url, data, e});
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

				// This is set after cleanup; post treats a thread that is still alive but finished
				// as complete.
				finished.set(true);
			}
		}
	}
	
	
	/**
	 * -1 means not loaded yet. The method is not synchronized, so racing callers may each parse
	 * the property, but they all store the same value.
	 */
	private static long cachedTimeout=-1;
	/**
	 * Get the UAS/Alerting configurable timeout, reading the value from system property {@link AlertPoster#ALERT_TIMEOUT_PROP}. 
	 * Returns the value {@link AlertPoster#DEFAULT_ALERT_TIMEOUT} if the property value cannot be parsed. The value is
	 * read once and cached.
	 * 
	 * @return Timeout interval in milliseconds
	 */
	public static long getAlertPosterTimeout(){
		// The value is read once; later changes to the system property are ignored.
		if(cachedTimeout==-1){
			String prop=System.getProperty(AlertPoster.ALERT_TIMEOUT_PROP, String.valueOf(AlertPoster.DEFAULT_ALERT_TIMEOUT));
			try{
				// Any value that parses is accepted, including 0 or a negative number. Thread.join
				// throws IllegalArgumentException for a negative value, and a value of -1 is never
				// cached, so it is read again each time.
				cachedTimeout=Long.parseLong(prop);
			}catch(NumberFormatException nfe){
				LOG.error("Cannot parse property {} value ({})", AlertPoster.ALERT_TIMEOUT_PROP, prop);
				cachedTimeout=AlertPoster.DEFAULT_ALERT_TIMEOUT;
			}
		}
		
		return cachedTimeout;
	}
}
