/*
 * Wraps one StationLogMessage as an asynchronous message. The wrapped object's toString is the
 * only subclass text, so together with sender and target it decides equality.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.StationLogMessage;

/**
 * Message for posting a logmessage to station status
 */
public class PostLogMsg extends AsynchMessageBase implements Serializable {
	private StationLogMessage message;

	public PostLogMsg(StationLogMessage message) {
		this.message = message;
	}

	/**
	 * @return the message
	 */
	public StationLogMessage getMessage() {
		return message;
	}

	@Override
	public String myToString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\tmessage = ").append(message).append("\n");
		return buf.toString();
	}
}
