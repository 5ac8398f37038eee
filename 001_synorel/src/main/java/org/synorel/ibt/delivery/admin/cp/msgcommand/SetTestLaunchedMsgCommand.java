/*
 * Marks in the cache proxy that a candidate's test has been launched, identified by program admin
 * key, candidate id and registration system id, after logging the sending station.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.SetTestLaunchedMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SetTestLaunchedMsgCommand
 *
 */
public class SetTestLaunchedMsgCommand extends AsynchMessageCommand {

	/* Logger */
	private static final Logger LOGGER =
				LoggerFactory.getLogger(SetTestLaunchedMsgCommand.class);
	private static final long serialVersionUID = 4337854053765418409L;
	
	/**
	 * SetTestLaunchedMsgCommand constructor.
	 *
	 * @param msg
	 * @param cacheProxy
	 */
	public SetTestLaunchedMsgCommand(SetTestLaunchedMsg msg, CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.synorel.ibt.delivery.admin.cp.msgcommand.AsynchMessageCommand#commandSpecificExecute()
	 */
	@Override
	protected void commandSpecificExecute() {
		
		SetTestLaunchedMsg msg = (SetTestLaunchedMsg)getAsynchMessage();
		// The sender station id must be set on the message, because its name is read for this log
		// line before the state update.
		LOGGER.info("SetTestLaunchedMsgCommand: received for station " + msg.getSenderStationId().getName());		
		getCacheProxy().setTestLaunched(msg.getProgramAdminKey(), msg.getCandidateId(), msg.getRegSysId());
	}
}
