package org.synorel.ibt.delivery.cacheproxy.server;

import java.io.Serializable;

/**
 * Marker object indicating that a CP's upload log flag has been cleared.
 */
public class ClearCpXbtUploadLogFlag implements Serializable {
	
	/**
	 * A fixed version id keeps serialized instances compatible between builds.
	 */
	private static final long serialVersionUID = 1;

	public ClearCpXbtUploadLogFlag () {	
	}
}
