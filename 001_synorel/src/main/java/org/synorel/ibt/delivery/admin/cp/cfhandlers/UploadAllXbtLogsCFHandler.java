package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.UploadAllXbtLogs;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.UploadAllXbtLogsResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process UploadAllXbtLogs messages.
 */
public class UploadAllXbtLogsCFHandler extends AbstractAdminCFHandler {

    /** The logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(UploadAllXbtLogsCFHandler.class);

    /** The instruction to be processed. */
    private UploadAllXbtLogs inst;

    /**
     * Class constructor.
     * 
     * @param inst Instruction to be processed
     */
    public UploadAllXbtLogsCFHandler(UploadAllXbtLogs inst) {
        this.inst = inst;
    }

    /**
     * Processes the request and returns a UploadAllXbtLogsResponse as a result.
     * 
     * @throws Exception problem processing the request
     * @return UploadAllXbtLogsResponse the result of processing the request
     */
    @Override
    public UploadAllXbtLogsResponse processRequest() throws Exception {
        // The station id is used only for logging. The upload covers all logs, not just those from
        // this station.
        LOGGER.info("UploadAllXbtLogs request received from Station : " + inst.getStationId());

        // This may return null. The log line below handles null, and a null response is passed on
        // to the caller.
        UploadAllXbtLogsResponse response = CacheProxyMode5.getInstance().uploadAllXbtLogs();

        LOGGER.info("UploadAllXbtLogs Response : " + (response == null ? "null" : response.toString()));

        return response;
    }

}
