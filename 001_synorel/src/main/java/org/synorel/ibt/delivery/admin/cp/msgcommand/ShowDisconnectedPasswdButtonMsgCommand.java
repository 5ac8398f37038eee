/*
 * Handles a message that sets whether the disconnected-password button is shown. The command
 * unwraps the message, logs the sending station's name, and passes the message's visible value to
 * the cache proxy's setPasswdButtonVisible.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.ShowDisconnectedPasswdButtonMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowDisconnectedPasswdButtonMsgCommand extends AsynchMessageCommand {
    private static final  Logger LOGGER = LoggerFactory.getLogger(ShowDisconnectedPasswdButtonMsgCommand.class);
    
    private static final long serialVersionUID = 4337854053765418409L;

    public ShowDisconnectedPasswdButtonMsgCommand(ShowDisconnectedPasswdButtonMsg msg, CacheProxyMode5 cacheProxy) {
        super(msg, cacheProxy);
    }

    @Override
    protected void commandSpecificExecute() {
        ShowDisconnectedPasswdButtonMsg msg = (ShowDisconnectedPasswdButtonMsg)getAsynchMessage();
        // The log line runs first, so a message with no sender station fails here before the
        // button state changes.
        LOGGER.info("ShowDisconnectedPasswdButtonMsg: received for station " + msg.getSenderStationId().getName());
        getCacheProxy().setPasswdButtonVisible(msg.getVisible());
    }
}
