/*
 * Wraps one StationStatusData as an asynchronous message. Its toString forms the subclass text, so
 * it decides equality together with the sender and target stations.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.StationStatusData;

/**
 * Message for posting a status
 */
public class PostStatusMsg extends AsynchMessageBase implements Serializable {
	private StationStatusData message;

	public PostStatusMsg(StationStatusData message) {
		this.message = message;
	}

	/**
	 * @return the message
	 */
	public StationStatusData getMessage() {
		return message;
	}

	@Override
	public String myToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\tmessage = ").append(message).append("\n");
		return buf.toString();
	}
}
