package org.synorel.ibt.delivery.admin.common.communication;

import org.synorel.ibt.delivery.admin.common.message.AsynchMessage;
import org.synorel.ibt.plugin.client.Service;

/**
 * This is a Service for fire-and-forget sends; the call returns no reply.
 */
public interface AsynchMessageComm extends Service  
{
    /**
     * Sends an asynchronous message.
     * 
     * @param message
     * @throws IASCFException
     */
    public void sendMessage(AsynchMessage message) throws IASCFException;
          
}
