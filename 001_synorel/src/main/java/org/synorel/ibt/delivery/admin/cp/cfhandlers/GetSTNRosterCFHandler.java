/*
 * Serves an admin station's STN roster request: the instruction goes whole to
 * CacheProxyMode5.getSTNRoster, and the returned roster is logged and returned.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetSTNRoster;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetSTNRosterResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetSTNRosterCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetSTNRosterCFHandler.class);
    private GetSTNRoster inst;

    public GetSTNRosterCFHandler(GetSTNRoster inst) {
        this.inst = inst;
    }

    @Override
    public GetSTNRosterResponse processRequest() throws Exception {
        // A missing ProgramAdmin is logged as "NULL" instead of being dereferenced, so requests
        // without one still reach the proxy.
        LOGGER.info("GetSTNRoster request received from AdminStation : " + inst.getStationId()
                + "for program-admin : "
                + (inst.getProgramAdmin() == null ? "NULL" : inst.getProgramAdmin()
                    .getProgramAdminKey()));

        GetSTNRosterResponse roster = CacheProxyMode5.getInstance().getSTNRoster(inst);
        // The roster must be non-null here because toString is called on it.
        LOGGER.info("returning response : " + roster.toString());
        return roster;
    }

}
