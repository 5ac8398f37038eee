/*
 * Clears the XBT upload log for the station named in a ClearXbtUploadLogCommand. It calls the
 * CacheProxyMode5 singleton with that station's name, then logs and returns whatever response
 * comes back.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.ClearXbtUploadLogCommand;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.ClearXbtUploadLogCommandResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearXbtUploadLogCommandCFHandler extends AbstractAdminCFHandler {
    private static Logger LOGGER =
            LoggerFactory.getLogger(ClearXbtUploadLogCommandCFHandler.class);
    private ClearXbtUploadLogCommand inst;

    public ClearXbtUploadLogCommandCFHandler(ClearXbtUploadLogCommand inst) {
        this.inst = inst;
    }

    @Override
    public ClearXbtUploadLogCommandResponse processRequest() throws Exception {
        LOGGER.info("ClearXbtUploadLogCommand request received from Station : " + inst.getStationId());
    	// getStationId() must be non-null here because getName() is called on it. The log line
    	// above only concatenates the id, so it still runs on null.
    	ClearXbtUploadLogCommandResponse response = CacheProxyMode5.getInstance()
                .clearXbtUploadLogCommand(inst.getStationId().getName());
        // The response may be null, and the ternary keeps the log from calling toString() on it. A
        // null response is still returned to the caller as is.
        LOGGER.info("ClearXbtUploadLogCommand Response : " + (response == null ? "null" : response.toString()));
        return response;
    }
}
