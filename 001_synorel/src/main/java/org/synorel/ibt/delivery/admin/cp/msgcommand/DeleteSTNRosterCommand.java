/*
 * Deletes the candidates listed in a roster message from the cache proxy. The count is logged
 * first, together with the admin code.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.DeleteSTNRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteSTNRosterCommand extends AsynchMessageCommand
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteSTNRosterCommand.class);
    private static final long serialVersionUID = -5993860456710222056L;

    public DeleteSTNRosterCommand(DeleteSTNRoster msg, CacheProxyMode5 cacheProxy)
    {
        super(msg, cacheProxy);
    }

    @Override
    protected void commandSpecificExecute() 
    {
        DeleteSTNRoster roster = (DeleteSTNRoster) getAsynchMessage();

        LOGGER.info("DeleteSTNRosterCommand: Deleting " + roster.getCandidates().size()
                + " STN candidates for admin " + roster.getAdminCode());

        // Uses the CacheProxyMode5 singleton rather than the proxy passed into the constructor.
        CacheProxyMode5.getInstance().deleteSTNRoster(roster);
    }
}
