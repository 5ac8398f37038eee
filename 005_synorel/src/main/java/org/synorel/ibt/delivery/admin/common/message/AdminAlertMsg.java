/*
 * Wraps one AdminAlertQueueEntry as an asynchronous message. The entry can be replaced after
 * construction, and its own toString supplies this message's text, which also decides equality in
 * the base class.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;

/**
 * class to hold all info for an admin alert message
 */
public class AdminAlertMsg extends AsynchMessageBase implements Serializable {
	private AdminAlertQueueEntry entry;

	public AdminAlertMsg(AdminAlertQueueEntry aEntry) {
		entry = aEntry;
	}

	public AdminAlertQueueEntry getEntry() {
		return entry;
	}

	public void setEntry(AdminAlertQueueEntry aEntry) {
		entry = aEntry;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\tadminAlert = ").append(entry).append("\n");
		return sb.toString();
	}
}
