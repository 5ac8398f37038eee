/*
 * Obtains the round-trip flag for an admin station by passing the whole instruction to
 * CacheProxyMode5 and returning its GetRoundTripFlagResponse. Logging brackets the call: the
 * station and program-admin key before it, the response text after it.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetRoundTripFlag;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetRoundTripFlagResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRoundTripFlagCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetRoundTripFlagCFHandler.class);

    private GetRoundTripFlag inst;

    public GetRoundTripFlagCFHandler(GetRoundTripFlag inst) {
        this.inst = inst;
    }

    @Override
    public GetRoundTripFlagResponse processRequest() throws Exception {
        // The conditional writes "NULL" when no ProgramAdmin is attached, so building the log line
        // cannot throw; the proxy receives the instruction either way.
        LOGGER.info("GetRoundTripFlagResponse request received from AdminStation : "
                + inst.getStationId() + "for program-admin : "
                + (inst.getProgramAdmin() == null ? "NULL" : inst.getProgramAdmin()
                    .getProgramAdminKey()));

        GetRoundTripFlagResponse response  = CacheProxyMode5.getInstance().getRoundTripFlag(inst);
        // toString is called on the proxy's result, so that result must be non-null here.
        LOGGER.info("returning response : " + response.toString());
        return response;
    }

}
