/*
 * Locks a target workstation for a candidate appointment. The persistable object's lockStation
 * receives the requesting station id and the target workstation, plus the appointment id,
 * registration system id and reason. Its LockResponse is logged and returned unchanged.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.LockStation;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockStationCFHandler extends AbstractAdminCFHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(LockStationCFHandler.class);
    
    private LockStation inst = null;
    
    public LockStationCFHandler(LockStation inst) {
        this.inst = inst;
    }

    @Override
    public LockResponse processRequest() {
        LOGGER.info("LockWorkstationCFHandler: " + inst.getApptId() + "/" + inst.getRegSysId());
        // The log lines around this call show only the appointment and registration ids, not the
        // target workstation.
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject().lockStation(
                inst.getStationId(), inst.getTargetWS(), inst.getApptId(), inst.getRegSysId(), inst.getLockReason());
        LOGGER.info("LockWorkstationCFHandler: " + response);
        return response;
    }
}
