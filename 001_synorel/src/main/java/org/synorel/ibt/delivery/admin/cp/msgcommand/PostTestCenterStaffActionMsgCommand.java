/*
 * Passes the staff action carried by a PostTestCenterStaffActionMsg straight to the local server
 * message queue, with no logging or checks at this step.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.PostTestCenterStaffActionMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PostTestCenterStaffActionMsgCommand
 *
 */
public class PostTestCenterStaffActionMsgCommand extends AsynchMessageCommand {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(PostTestCenterStaffActionMsgCommand.class);

	private static final long serialVersionUID = 8255262653459623763L;

	/**
	 * Constructor
	 * 
	 * @param msg
	 * @param cache
	 */
	public PostTestCenterStaffActionMsgCommand(
			PostTestCenterStaffActionMsg msg, CacheProxyMode5 cache) {
		super(msg, cache);
	}

	@Override
	protected void commandSpecificExecute() {
		PostTestCenterStaffActionMsg msg = (PostTestCenterStaffActionMsg) getAsynchMessage();
		// What gets posted is the message's payload, not the wrapper message itself.
		LSMessageQueue.getInstance().postMessage(msg.getMessage());
	}
}
