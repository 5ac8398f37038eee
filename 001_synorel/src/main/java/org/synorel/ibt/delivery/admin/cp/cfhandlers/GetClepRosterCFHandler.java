/*
 * Answers an admin station's CLEP roster request by passing the stored instruction to
 * CacheProxyMode5 and returning its GetClepRosterResponse typed over STNCandidate. The request is
 * logged twice before the proxy call, once by station id and once as JSON, and the response is
 * logged after it.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepRoster;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetClepRosterResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetClepRosterCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetClepRosterCFHandler.class);
    private GetClepRoster inst;

    public GetClepRosterCFHandler(GetClepRoster inst) {
        this.inst = inst;
    }
    @Override
    public GetClepRosterResponse <STNCandidate> processRequest() throws Exception {
        // Serialized with the inherited static helper so the full request content reaches the log
        // ahead of the proxy call.
        String s = AbstractAdminCFHandler.convertToJSON(inst);
        LOGGER.info("GetClepRosterResponse request received from AdminStation : " +
                inst.getStationId());
        LOGGER.info("GetClepRosterResponse request received from AdminStation : json={}",s);

        GetClepRosterResponse< STNCandidate> response = CacheProxyMode5.getInstance().getClepRoster(inst);
        // toString is called on the result directly, so a null response from the proxy would throw
        // here instead of reaching the caller.
        LOGGER.info("returning response : " + response.toString());
        return response;
    }

}
