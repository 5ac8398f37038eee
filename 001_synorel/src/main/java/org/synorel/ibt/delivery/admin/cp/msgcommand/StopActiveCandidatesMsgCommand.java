/*
 * Handles an emergency-pause request by calling the cache proxy's doCloseAllSessionsForCP. It
 * passes the message, the fixed program code UNKNOWN-PROGRAM-CODE, and the CacheProxyMode5
 * singleton's getTCAProfile value.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.StopActiveCandidatesMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopActiveCandidatesMsgCommand extends AsynchMessageCommand{

	private static final  Logger LOG = LoggerFactory.getLogger(StopActiveCandidatesMsgCommand.class);
	private static final long serialVersionUID = -1956735537954865772L;
	
	public StopActiveCandidatesMsgCommand(StopActiveCandidatesMsg msg,CacheProxyMode5 cacheProxy) {
		super(msg,cacheProxy);
	}
	
	@Override
	protected void commandSpecificExecute() {
		StopActiveCandidatesMsg msg =(StopActiveCandidatesMsg)getAsynchMessage();
		LOG.info("EmergencyPause: StopActiveCandidatesMsgCommand  received [{}]",msg);
		try
		{
		// The close call goes through this command's proxy, while the profile is read from the
		// singleton.
		getCacheProxy().doCloseAllSessionsForCP(msg, "UNKNOWN-PROGRAM-CODE",CacheProxyMode5.getInstance().getTCAProfile());
		
		}catch(Throwable t)
		{
			// Any Throwable, Errors included, is rethrown as an unchecked RuntimeException with
			// the original as its cause, so the failure reaches whatever runs the command instead
			// of only being logged.
			throw new RuntimeException("EmergencyPause: StopActiveCandidatesMsgCommand - Error duing StopActiveCandidatesMsgCommand.  Error : {}",t);
		}
	}

}
