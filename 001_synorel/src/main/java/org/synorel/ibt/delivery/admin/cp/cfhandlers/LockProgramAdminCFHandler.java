/*
 * Locks a program administration for the requesting station. The station id, the program
 * administration key and the lock reason from the request go to the persistable object's
 * lockProgramAdmin. Its LockResponse is logged and returned unchanged, whether granted or not.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.LockProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockProgramAdminCFHandler extends AbstractAdminCFHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LockProgramAdminCFHandler.class);
    
    private LockProgramAdmin inst = null;

    public LockProgramAdminCFHandler(LockProgramAdmin inst) {
        this.inst = inst;
    }

    @Override
    public LockResponse processRequest() {
        LOGGER.info("LockProgramAdminCFHandler: " + inst.getProgramAdmin().getProgramAdminKey());
        // Whether the lock was granted is decided inside lockProgramAdmin; the caller reads the
        // outcome from the response.
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject().lockProgramAdmin(inst.getStationId(),
                inst.getProgramAdmin().getProgramAdminKey(), inst.getLockReason());
        LOGGER.info("LockProgramAdminCFHandler: " + response);
        return response;
    }
}
