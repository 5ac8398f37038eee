package org.synorel.ibt.delivery.client.communication;

import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.plugin.client.Service;

/**
 * An interface for classes responsible for sending error data to the server
 * and/or the LRC.
 */
public interface ErrorCommunication extends Service
{
    /**
     * Sends a payload to the Local Results Collector (LRC).
     */
    public FlushResult sendToLocalCollector(Payload payload);
}
