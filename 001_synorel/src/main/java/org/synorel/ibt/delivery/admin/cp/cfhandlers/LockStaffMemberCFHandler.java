/*
 * Locks a staff member for the requesting station. The station id, the member, the program
 * administration key and the reason from the request are handed to the persistable object's
 * lockStaffMember, and its LockResponse is logged and returned as is.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.LockStaffMember;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockStaffMemberCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(LockStaffMemberCFHandler.class);
    
    private LockStaffMember inst = null;
    
    public LockStaffMemberCFHandler(LockStaffMember inst) {
        this.inst = inst;
    }
        
    @Override
    public LockResponse processRequest() {
        LOGGER.info("LockStaffMemberCFHandler:" + inst.getMember());
        // Whether the lock is granted is decided entirely inside lockStaffMember; this handler
        // adds no checks of its own.
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject().lockStaffMember(inst.getStationId(), 
                inst.getMember(), inst.getProgramAdminKey(), inst.getLockReason());
        LOGGER.info("LockStaffMemberCFHandler: " + response);
        return response;
    }

}
