/*
 * Answers a station asking whether it must upload its log. The cache proxy is asked, with the
 * requesting station's name as the key, and its answer is returned.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetXbtUploadLogCommand;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetXbtUploadLogCommandResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetXbtUploadLogCommandCFHandler extends AbstractAdminCFHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(GetXbtUploadLogCommandCFHandler.class);
    
    private GetXbtUploadLogCommand inst = null;

    public GetXbtUploadLogCommandCFHandler(GetXbtUploadLogCommand inst) {
        this.inst = inst;
    }

    @Override
    public GetXbtUploadLogCommandResponse processRequest() throws Exception {
    	LOGGER.info("GetXbtUploadLogCommand request received from Station : " + (inst.getStationId()).getName());
    	// A null answer is passed back unchanged, and the required flag is logged only when an
    	// answer exists.
    	GetXbtUploadLogCommandResponse response = CacheProxyMode5.getInstance().getXbtUploadLogCommand((inst.getStationId()).getName());
    	if (response != null) {
    		LOGGER.info("XbtUploadLog required = " + response.isRequired());
    	}
    	return response;
    }
}
