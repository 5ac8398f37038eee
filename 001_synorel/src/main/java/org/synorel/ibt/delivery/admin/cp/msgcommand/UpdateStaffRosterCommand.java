/*
 * Applies a staff roster update. The message is serialised to JSON with convertToJSON for logging,
 * the staff member count and admin code are logged, and the whole UpdateStaffRoster goes to the
 * CacheProxyMode5 singleton's updateStaffRoster.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.UpdateStaffRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateStaffRosterCommand extends AsynchMessageCommand
{
    private static final Logger LOGGER =
            LoggerFactory.getLogger(UpdateStaffRosterCommand.class);

    private static final long serialVersionUID = -5993860456710222056L;


	/**
	 * Constructor.
	 * @param msg UpdateStaffRoster
	 * @param context CacheProxyMode5
	 */
	public UpdateStaffRosterCommand(UpdateStaffRoster msg,CacheProxyMode5 context)
	{
		super(msg, context);
	}

	@Override
	protected void commandSpecificExecute()
	{
		UpdateStaffRoster roster = (UpdateStaffRoster)getAsynchMessage();

        // The JSON is built only for the log line below, so the full roster content is recorded
        // next to the count, while updateStaffRoster still receives the message object itself.
        String staffrosterJson = convertToJSON(roster);

		LOGGER.info("UpdateStaffRosterCommand: Updating " + roster.getStaffMembers().size()
				        + " Staff members for admin " + roster.getAdminCode());
		LOGGER.info("UpdateStaffRosterCommand: json={}",  staffrosterJson);

		CacheProxyMode5.getInstance().updateStaffRoster(roster);
	}
}
