package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;
import java.util.List;

/**
 * <b>Overview:</b><br>
 * This class is a container for status messages. It contains a List that supports messages
 * of any type.
 */

public class LSStatusMessages implements Serializable {

	private List<Object> messages;

	/**
	 * The given list is stored as is, so later changes to it show in getMessages.
	 */
	public LSStatusMessages(List<Object> messages) {
		this.messages = messages;
	}

	public List<Object> getMessages() {
		return messages;
	}

}
