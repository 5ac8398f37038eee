/*
 * Asynchronous wrapper around one XbtUploadLogCommand. The command's toString becomes this
 * message's text, so a null command makes toString, equals and hashCode throw.
 */
package org.synorel.ibt.delivery.admin.common.message;

import org.synorel.ibt.delivery.cacheproxy.common.XbtUploadLogCommand;

public class AsyncXbtUploadLogMsg extends AsynchMessageBase {
	private XbtUploadLogCommand xbtUploadLogCommand;
	public AsyncXbtUploadLogMsg(XbtUploadLogCommand xbtuploadLogCommand) {
		super();
		this.xbtUploadLogCommand = xbtuploadLogCommand;
	}

	public XbtUploadLogCommand getXbtUploadLogMsg() {
		return xbtUploadLogCommand;
	};

	public String myToString() {
		return xbtUploadLogCommand.toString();
	}
}
