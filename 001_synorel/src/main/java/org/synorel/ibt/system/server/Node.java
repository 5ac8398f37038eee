package org.synorel.ibt.system.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a server node instance and information associated with
 * it.
 */
public class Node {
	/**
	 * Holds one server node's load figures, active flag and the URLs used to poll it.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Node.class);

	/**
	 * An arbitrary unit used to make a comparison of the current utilization
	 * levels of the given node.
	 */
	private int load = 0;

	/** The number of current connections being serviced by the node. */
	private int currentConnectionCount = 0;

	/** Indicates if this node is active. */
	private boolean active = true;

	/** The node's base URL */
	private String baseURL;

	/** The node's status URL (base URL + /ibt/serverdetails.jsp) */
	private String statusURL;

	private static String activeUserCountIdentifier = "Active User Count : ";

	/**
	 * Creates a new <code>Node</code> instance.
	 * 
	 * @param baseURL
	 *            the given node's base URL
	 */
	public Node (final String baseURL) {
		this.baseURL = baseURL;
		statusURL = baseURL + "/ibt/serverdetails.jsp";
	}

	/**
	 * Returns the current node load value.
	 * 
	 * @return the current node load
	 */
	public int getLoad () {
		return load;
	}

	/**
	 * Sets the current node load.
	 */
	public void setLoad (final int newLoad) {
		load = newLoad;
	}

	/**
	 * Returns the current connection count for the given node.
	 * 
	 * @return the current connection count for the given node
	 */
	public int getCurrentConnectionCount () {
		return currentConnectionCount;
	}

	/**
	 * Sets the current connection count for the given node.
	 */
	public void setCurrentConnectionCount (
			final int newCurrentConnectionCount) {
		currentConnectionCount = newCurrentConnectionCount;
	}

	/**
	 * Returns a boolean indicating if this node is active.
	 * 
	 * @return <code>true</code> if this node is active; false otherwise
	 */
	public boolean isActive () {
		return active;
	}

	/**
	 * Sets the indicator to determine status of the current node.
	 * 
	 * @param newActive
	 *            <code>true</code> if node is active; false otherwise
	 */
	public void setActive (final boolean newActive) {
		active = newActive;
	}

	/**
	 * Returns the base URL for the given node.
	 * 
	 * @return the base URL
	 */
	public String getBaseURL () {
		return baseURL;
	}

	/**
	 * Sets the base URL for the given node.
	 */
	public void setBaseURL (final String newBaseURL) {
		baseURL = newBaseURL;
	}

	/**
	 * Returns the status URL for the given node.
	 * 
	 * @return the status URL
	 */
	public String getStatusURL () {
		return statusURL;
	}

	/**
	 * Sets the status URL for the given node.
	 */
	public void setStatusURL (final String newStatusURL) {
		statusURL = newStatusURL;
	}

	/**
	 * Returns the number of users active in the current session, -1 if unable
	 * to access the status JSP page for the node
	 * 
	 * @return number of active users
	 */
	public int getActiveUserCount () {
		// -1 is returned for any failure: unreachable page, missing marker line, or a non-numeric
		// value.
		int retVal = -1;

		try {
			final URL url = new URL(statusURL);
			final URLConnection conn = url.openConnection();
			// The stream is closed through the reader only if the reader is created.
			final InputStream is = conn.getInputStream();
			try (final BufferedReader bis = new BufferedReader(new InputStreamReader(is))) {
				String line = "";
				while ((line = bis.readLine()) != null) {
					// Stops at the first line containing the marker; if none is found, line is
					// null after the loop.
					if (line.indexOf(activeUserCountIdentifier) != -1) {
						break;
					}
				}
				if (line != null && !"".equals(line)) {
					// Parses everything after the first ": ". Example: "Active User Count : 12"
					// gives 12; trailing text causes a parse error, and then -1.
					retVal = Integer.parseInt(line.substring(line.indexOf(": ") + 2,
							line.length()));
				}
			}
		} catch (Throwable thrown) {
			LOG.debug("*** Incorrect or no response from [ '{}' ] when calling getActiveUserCount() ...", statusURL);
			LOG.error("*** Message = , '{}'", thrown.getMessage());
			LOG.error("*** Class = '{}' ", thrown.getClass());
		}

		return retVal;
	}
}
