/*
 * Receives an upload as one byte array, turns it back into a Payload, and stores it through
 * Collector when the result is asked for. processCompleted must run before getResult, because
 * getResult reads the payload field that processCompleted sets. In cloud mode getResult skips
 * storage and reports a server-side failure. The stored payload is tagged with the remote address
 * taken from the thread context.
 */
package org.synorel.ibt.delivery.server.collector;

import java.io.ByteArrayInputStream;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.server.service.upload.CFDataUploadServer;
import org.synorel.ibt.delivery.common.collector.CollectorService;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.lang.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Final implementation of the Aspire Infrastructure Collector component, delivering base functionality from the CFDataUploadServer super to support remote data uploads from clients to the server.
 *
 */
public final class CollectorServiceServer extends CFDataUploadServer implements CollectorService {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(CollectorServiceServer.class);

    /**
     * Set by processCompleted and read by getResult; it is null until an upload completes.
     */
    private Payload payload;

    /**
     * Default constructor.
     * 
     * @see org.synorel.ibt.delivery.common.collector.CollectorService
     */
    public CollectorServiceServer() {
        setBufferingData(true);
    }

    @Override
    protected void processCompleted(byte[] whole) throws CFDataUploadException {
        try {
            LOG.debug("Data upload whole bytes length: {}", whole.length);
            // Deserialization goes through Collector's class filter. A rejected class or a bad
            // stream ends as a CFDataUploadException.
            payload = Collector.getPayLoadFromInputStream(new ByteArrayInputStream(whole));
            LOG.debug("Data upload payload: {}", payload);
        } catch (Exception e) {
            LOG.error("Failed to get payload object from uploaded data");
            throw new CFDataUploadException("Failed to read object:" + e, e);
        }
    }

    @Override
    public FlushResult getResult() {
        if(ServerProperties.isServerCloudMode()) {
            return FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
        }
        final String remoteAddr = (String) ThreadContext.get("CFReqRemoteAddr");
        // If payload was never set, store hits the null inside its try and returns a failed
        // FlushResult. A missing context address is stored as a null received-from IP.
        return Collector.store(payload, remoteAddr);
    }

    @Override
    public Boolean isConnectedToCloud() {
        if(ServerProperties.isServerCloudMode()) return true;
        else return false;
    }

}
