/*
 * Applies a roster update received from another station. It logs how many candidates the update
 * carries and hands the whole UpdateSTNRoster to the CacheProxyMode5 singleton's updateSTNRoster.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.UpdateSTNRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSTNRosterCommand extends AsynchMessageCommand  {
	
    private static final Logger LOGGER = 
    						LoggerFactory.getLogger(UpdateSTNRosterCommand.class);
	 
    private static final long serialVersionUID = -5993860456710222056L;

	/**
	 * Constructor.
	 * @param msg UpdateSTNRoster
	 * @param cacheProxy CacheProxyMode5
	 */
	public UpdateSTNRosterCommand(UpdateSTNRoster msg, CacheProxyMode5 cacheProxy) 
	{
		super(msg, cacheProxy);
	}
	

	@Override
	protected void commandSpecificExecute() 
	{
		UpdateSTNRoster roster = (UpdateSTNRoster)getAsynchMessage();
		// getCandidates() must not return null, because its size is read for this log line before
		// the update is applied.
		LOGGER.info("UpdateSTNRosterCommand: Updating " + roster.getCandidates().size()
				        + " STN candidates for admin " + roster.getAdminCode());
		CacheProxyMode5.getInstance().updateSTNRoster(roster);
	}
}
