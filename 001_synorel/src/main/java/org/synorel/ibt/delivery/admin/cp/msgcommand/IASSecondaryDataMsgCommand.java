/*
 * Passes the CP info in an incoming message to the cache proxy so it can update its secondary
 * servers. The sending machine's id is logged first.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.IASSecondaryDataMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IASSecondaryDataMsgCommand extends AsynchMessageCommand
{
    private static final Logger LOG =
        LoggerFactory.getLogger(IASSecondaryDataMsgCommand.class);

    public IASSecondaryDataMsgCommand(IASSecondaryDataMsg msg,
        CacheProxyMode5 cacheProxy)
    {
        super( msg, cacheProxy );
    }

    @Override
    protected void commandSpecificExecute()
    {
        IASSecondaryDataMsg msg = (IASSecondaryDataMsg) getAsynchMessage();
        LOG.info("IAS secondary data received from '{}'.",
            msg.getCpInfo().getMachineId());
        // The whole CP info object is handed over. This command reads only its machine id, and
        // only for logging.
        getCacheProxy().updateSecondaryServers(msg.getCpInfo());
    }
}
