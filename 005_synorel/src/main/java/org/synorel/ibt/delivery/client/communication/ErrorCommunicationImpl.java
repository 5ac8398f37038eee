/*
 * Turns an error payload into a FlushResult by saving it to the LRC when the CommunicationCentral
 * reports that one is configured. The payload is wrapped with the central's candidate ID,
 * registration system ID and package code. The results collector client is connected on first use
 * and kept for later calls. A save or connect failure yields a false result with LRC_FAILURE, and
 * a missing LRC yields LRC_UNAVAILABLE without any connection attempt. shutdown closes the client
 * and drops the central.
 */
package org.synorel.ibt.delivery.client.communication;

import java.io.IOException;

import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClientInterface;
import org.synorel.ibt.resultscollector.common.ErrorResultData;
import org.synorel.ibt.resultscollector.common.ResultsCollectorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Submits error payload to the local results collector, if one is configured.
 */
public class ErrorCommunicationImpl implements ErrorCommunication
{

    private final static Logger logger = LoggerFactory
            .getLogger(ErrorCommunicationImpl.class);

    private CommunicationCentral communicationCentral;
    /**
     * Stays null after a failed connect, so the next sendToLocalCollector call tries connecting
     * again. After a failed save the connected client is kept and reused.
     */
    private ResultsCollectorClientInterface resultsCollectorClient;

    /**
     * @param communicationCentral
     *            The central hub for communication activities
     */
    public ErrorCommunicationImpl(CommunicationCentral communicationCentral)
    {
        this.communicationCentral = communicationCentral;
    }

    public FlushResult sendToLocalCollector(Payload payload)
    {

        FlushResult result = null;
        // Without an LRC the payload cannot be saved locally.
        if (communicationCentral.isAvailableLRC())
        {
            // Use LRC
            try
            {
                getResultsCollector()
                        .saveResult(new ErrorResultData(communicationCentral
                                .getCandidateID(), communicationCentral
                                .getRegistrationSystemId(),
                                communicationCentral.getPackageCode(), payload));
                // A successful save carries no clog cause.
                result = FlushResult.create(true, 0L, null);
            }
            // LRC connection problems are reported in the result, not thrown.
            catch (Exception e)
            {
                logger.error(
                        "Failed to save error payload to local results collector",
                        e);
                result = FlushResult.create(false, 0L,
                        FlushResult.ClogCause.LRC_FAILURE);
            }
        }
        else
        {
            // Nothing is contacted here; the result only records that no LRC is configured.
            result = FlushResult.create(false, 0L,
                    FlushResult.ClogCause.LRC_UNAVAILABLE);
        }
        return result;
    }

    public void shutdown()
    {
        if (resultsCollectorClient != null)
        {
            resultsCollectorClient.close();
            resultsCollectorClient = null;
        }
        // With the central cleared, sendToLocalCollector must not be called after shutdown.
        communicationCentral = null;
    }

    ResultsCollectorService getResultsCollector() throws IOException
    {
        if (resultsCollectorClient == null)
        {
            // connectToLRC tries each configured LRC URL in turn on its first success, reconnects
            // to the URL that worked afterwards, and throws IOException if none can be reached.
            resultsCollectorClient = communicationCentral.connectToLRC();
        }
        return resultsCollectorClient;
    }

    /**
     * A client supplied here makes getResultsCollector return it without calling connectToLRC.
     */
    void setResultsCollectorClient(
            ResultsCollectorClientInterface resultsCollectorClient)
    {
        this.resultsCollectorClient = resultsCollectorClient;
    }

}
