/*
 * Handles a launch message at the cache proxy by recording, in the proxy's station status, which
 * appointment and registration system the named workstation is now serving.
 * LaunchTestWithTokenMsgCommand also builds one of these and runs it directly before it issues a
 * token.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.message.LaunchTestMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchTestMsgCommand  extends AsynchMessageCommand {

	private static final long serialVersionUID = 101812644172897038L;
	private static final Logger LOG = LoggerFactory.getLogger(LaunchTestMsgCommand.class);

    public LaunchTestMsgCommand(LaunchTestMsg aMsg, CacheProxyMode5 cacheProxy) {
        super(aMsg, cacheProxy);
    }
	
	@Override
	protected void commandSpecificExecute() {
        LaunchTestMsg msg = (LaunchTestMsg) getAsynchMessage();
        LOG.info("LaunchTestSequence : LaunchTestMsg.  Received at CP", msg);
        
        STNCandidate candidate = msg.getCandidate();
        // The update is keyed by workstation id. A null candidate would throw here, since nothing
        // checks it first.
        getCacheProxy().getStationStatus().updateWorkstationInfo(msg.getWorkstationId(), candidate.getApptNum(), candidate.getRegSysId());
	}
}
