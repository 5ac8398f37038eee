package org.synorel.ibt.delivery.admin.cp;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.cf.client.service.CFClientMessageManager;
import org.synorel.ibt.cf.client.service.CFMessageListener;
import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.cf.server.service.CFMessageCenter;
import org.synorel.ibt.delivery.admin.common.AdminConstants;
import org.synorel.ibt.delivery.admin.common.communication.AsynchMessageComm;
import org.synorel.ibt.delivery.admin.common.communication.IASCFException;
import org.synorel.ibt.delivery.admin.common.message.AsynchMessage;
import org.synorel.ibt.delivery.admin.cp.msgcommand.AsynchMessageCommandFactory;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;

/**
 * Asynchronous messages between the IAS server (the cache proxy) and its stations. Messages to a
 * station are posted to the station's queue of the admin message space of this cache proxy's CF
 * message center; messages the stations post to the local server queue are received and executed
 * as commands.
 */
public class AsynchMessageHandler implements AsynchMessageComm, CFMessageListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsynchMessageHandler.class);

    private final CacheProxyMode5 parent;

    private CFClientMessageManager receiver;

    public AsynchMessageHandler(CacheProxyMode5 parent) throws Exception {
        this.parent = parent;
        // the local server's queue is pulled in process (no transport), so this pull is no session of the
        // cache proxy's CF socket port that its Stop Server counts
        receiver = new CFClientMessageManager(AdminConstants.DEFAULT_MESSAGE_SPACE,
                AdminConstants.LOCALSERVER_MESSAGE_TARGET, "local://localhost");
        receiver.addListener(this);
        receiver.startUp();
    }

    @Override
    public void sendMessage(AsynchMessage message) throws IASCFException {
        post(message.getTargetStationId().getName(), new CFMessage(message), message);
    }

    /** Sends several messages to one station in one CF message. */
    public void sendMessage(String target, ArrayList<AsynchMessage> messages) throws IASCFException {
        for (AsynchMessage message : messages) {
            message.setSendingTimeStamp(System.currentTimeMillis());
        }
        post(target, new CFMessage(messages), null);
    }

    private void post(String target, CFMessage cfMessage, AsynchMessage message) throws IASCFException {
        if (message != null) {
            message.setSendingTimeStamp(System.currentTimeMillis());
        }
        try {
            CFMessageCenter.getInstance().postMessage(AdminConstants.DEFAULT_MESSAGE_SPACE, target, cfMessage);
        } catch (Exception e) {
            throw new IASCFException("Failed to send message to " + target, e);
        }
    }

    /** Executes the messages the stations posted to the local server. */
    @Override
    public void handle(CFMessage message) {
        try {
            if (message.getPayload() instanceof AsynchMessage) {
                AsynchMessageCommandFactory.executeCommand((AsynchMessage) message.getPayload(), parent);
            } else if (message.getPayload() instanceof List<?>) {
                for (Object payload : (List<?>) message.getPayload()) {
                    AsynchMessageCommandFactory.executeCommand((AsynchMessage) payload, parent);
                }
            } else {
                LOGGER.warn("Received unsupported message type: {}", message.getClass().getName());
            }
        } catch (Exception e) {
            LOGGER.error("Error receiving message:\n", e);
        }
    }

    @Override
    public void shutdown() throws Exception {
        if (receiver != null) {
            receiver.close();
            receiver = null;
        }
    }
}
