/*
 * Applies a single candidate status change. The UpdateSTNStatus message is logged, and its program
 * admin key, candidate id, RegSysId and status are passed to the CacheProxyMode5 singleton's
 * updateSTNCandidateStatus.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.UpdateSTNStatus;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSTNStatusCommand extends AsynchMessageCommand {
    private static final  Logger LOGGER = 
				LoggerFactory.getLogger(UpdateSTNRosterCommand.class);
	
	private static final long serialVersionUID = -5581831438559176678L;


	/**
	 * Constructor.
	 * @param msg UpdateSTNStatus
	 * @param cacheProxy CacheProxyMode5
	 */
	public UpdateSTNStatusCommand(UpdateSTNStatus msg,
			CacheProxyMode5 cacheProxy) {
		super(msg, cacheProxy);
	}
	
	@Override
	protected void commandSpecificExecute() {
		UpdateSTNStatus updateStatus = (UpdateSTNStatus)getAsynchMessage();
		LOGGER.info("UpdateSTNStatusCommand: " + updateStatus);
		// This uses the singleton rather than getCacheProxy(); unlike StatusAlertMsgCommand, no
		// linked-appointment handling or admin-station broadcast happens here.
		CacheProxyMode5.getInstance().updateSTNCandidateStatus(
				updateStatus.getProgAdminKey(),
				updateStatus.getCandidateId(),
				updateStatus.getRegSysId(),
				updateStatus.getStatus());
	}
}
