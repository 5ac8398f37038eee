/*
 * Represents a remote server by its base URL, with load, connection count and an active flag kept
 * as plain settable fields. Its one remote call fetches the server's status page and extracts the
 * active user count from the line carrying the Active User Count label.
 */
package org.synorel.ibt.system.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Node {

	private static final Logger logger = LoggerFactory.getLogger(Node.class);

	private int load = 0;

	private int currentConnectionCount = 0;

	private boolean active = true;

	private String baseURL;

	private String statusURL;

	private static String ACTIVE_USER_COUNT_LABEL = "Active User Count : ";

	public Node(String baseURL) {
		this.baseURL = baseURL;
		// statusURL is derived once here; later setBaseURL calls leave it pointing at the old
		// base, so change both together.
		this.statusURL = baseURL + "/ibt/serverdetails.jsp";
	}

	public int getLoad() {
		return load;
	}

	public void setLoad(int load) {
		this.load = load;
	}

	public int getCurrentConnectionCount() {
		return currentConnectionCount;
	}

	public void setCurrentConnectionCount(int currentConnectionCount) {
		this.currentConnectionCount = currentConnectionCount;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getStatusURL() {
		return statusURL;
	}

	public void setStatusURL(String statusURL) {
		this.statusURL = statusURL;
	}

	/**
	 * Reads the status page line by line until one contains the label, then parses everything
	 * after the first colon-space as an int: Active User Count : 12 gives 12. Returns -1 when no
	 * line holds the label, when the text is not a number, or on a connection failure; anything
	 * thrown is logged.
	 */
	public int getActiveUserCount() {
		InputStream is = null;
		BufferedReader br;
		String line = "";
		int activeUserCount = -1;

		try {
			URL u = new URL(statusURL);
			is = u.openConnection().getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			// skip lines until the one carrying the active user count
			while (((line = br.readLine()) != null)
					&& (line.indexOf(ACTIVE_USER_COUNT_LABEL) == -1)) {
			}

			if ((line != null) && !("".equals(line))) {
				int index = line.indexOf(": ");
				activeUserCount = Integer.parseInt(line.substring(
						index + 2, line.length()));
			}
		} catch (Throwable th) {
			logger.debug("*** Incorrect or no response from [ '{}' ] when calling getActiveUserCount() ...", statusURL);
			logger.error("*** Message = , '{}'", th.getMessage());
			logger.error("*** Class = '{}' ", th.getClass());
		} finally {
			// A failure to close the stream is logged at debug level and does not change the
			// result.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					logger.debug("*** Could not close stream from [ '{}' ]", statusURL);
				}
			}
		}

		return activeUserCount;

	}

}
