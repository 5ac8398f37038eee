/*
 * Returns the staff roster for an admin station's request by handing the instruction to
 * CacheProxyMode5.getStaffRoster, logging the station and program-admin key before the call and
 * the roster text after it.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetStaffRoster;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetStaffRosterResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetStaffRosterCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetStaffRosterCFHandler.class);
    private GetStaffRoster inst;

    public GetStaffRosterCFHandler(GetStaffRoster inst) {
        this.inst = inst;
    }

    @Override
    public GetStaffRosterResponse processRequest() throws Exception {
        // This instruction carries the key itself rather than a ProgramAdmin object, so only the
        // key is checked for null before logging.
        LOGGER.info("GetStaffRoster request received from AdminStation : " + inst.getStationId()
                + "for program-admin : "
                + (inst.getProgramAdminKey() == null ? "NULL" : inst.getProgramAdminKey()));

        GetStaffRosterResponse roster = CacheProxyMode5.getInstance().getStaffRoster(inst);
        // The roster must be non-null because toString is called on it.
        LOGGER.info("returning response : " + roster.toString());
        return roster;
    }

}
