package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

/**
 * Event posted to the local server queue when the cache proxy's substatus text changes (for
 * example "3 Appts upload pending").
 */
public class LSCPStatusEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subStatus;

	public LSCPStatusEvent(String subStatus) {
		this.subStatus = subStatus;
	}

	public String getSubStatus() {
		return subStatus;
	}

	public String toString() {
		return "LSCPStatusEvent: subStatus = " + subStatus;
	}
}
