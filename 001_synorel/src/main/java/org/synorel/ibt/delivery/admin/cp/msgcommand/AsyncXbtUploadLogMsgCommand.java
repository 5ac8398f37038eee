/*
 * Passes an incoming upload-log message to the cache proxy's heartbeat handler. It hands over the
 * inner upload-log payload, not the wrapper message.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.AsyncXbtUploadLogMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CPHeartbeatMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncXbtUploadLogMsgCommand extends AsynchMessageCommand
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncXbtUploadLogMsgCommand.class);

    private static final long serialVersionUID = 1985658602981733867L;

    public AsyncXbtUploadLogMsgCommand( AsyncXbtUploadLogMsg msg,
        CacheProxyMode5 cacheProxy)
    {
        super( msg, cacheProxy);
    }
    
    @Override
    protected void commandSpecificExecute() 
    {
        AsyncXbtUploadLogMsg msg = (AsyncXbtUploadLogMsg) getAsynchMessage();
        
        LOGGER.info("AsyncXbtUploadLogMsg: received for CP " + msg.getSenderStationId().getName());
        
        // The cast requires the proxy's heartbeat to be a CPHeartbeatMode5. Any other heartbeat
        // type makes this throw ClassCastException, and the message is not handled.
        CPHeartbeatMode5 cpHeartbeatMode5 = (CPHeartbeatMode5) getCacheProxy().getHeartbeat();
        cpHeartbeatMode5.handleXbtUploadLogCommand( msg.getXbtUploadLogMsg() );
    }
}
