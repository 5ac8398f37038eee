/*
 * Reports whether the cache proxy upload has finished. The static
 * CacheProxyMode5.isUploadComplete() result is wrapped in a GetCPuploadStatusResponse, logged and
 * returned.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetCPuploadStatus;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetCPuploadStatusResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCPuploadStatusCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetCPuploadStatusCFHandler.class);
    private GetCPuploadStatus inst;

    public GetCPuploadStatusCFHandler(GetCPuploadStatus inst) {
        this.inst = inst;
    }

    @Override
    public GetCPuploadStatusResponse processRequest() throws Exception {
        LOGGER.info("GetCPuploadStatus request received from AdminStation : " + inst.getStationId());
        // isUploadComplete is static, so no singleton instance is fetched. The instruction's
        // station id appears only in the log line above.
        GetCPuploadStatusResponse status = new GetCPuploadStatusResponse(CacheProxyMode5.isUploadComplete());
        // The log text relies on the response's toString().
        LOGGER.info("returning response : " + status);

        return status;
    }
}
