/*
 * Has no fields, so the message type alone is its content, and myToString returns only the class
 * name.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

public class UploadXbtLogsMsg extends AsynchMessageBase implements Serializable {

	public UploadXbtLogsMsg() {
	}

	@Override
	public String myToString() {
		return "UploadXbtLogsMsg";
	}

}
