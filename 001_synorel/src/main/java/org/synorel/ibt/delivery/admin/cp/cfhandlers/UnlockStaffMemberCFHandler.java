/*
 * Unlocks a staff member for the requesting station. It passes the station id, the member and the
 * program admin key from the instruction to the CacheProxyMode5 persistable object, logs the
 * member before the call and the response after it, and returns that LockResponse without changing
 * it.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.UnlockStaffMember;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process UnlockStaffMember messages.
 */
public class UnlockStaffMemberCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UnlockStaffMemberCFHandler.class);
 
    /** Message to be processed. */
    private UnlockStaffMember inst;
    
    /**
     * @param inst Message to be processed
     */
    public UnlockStaffMemberCFHandler(UnlockStaffMember inst) {
        this.inst = inst;
    }

    /**
     * @return lock response
     * @see org.synorel.ibt.delivery.admin.cp.cfhandlers.AbstractAdminCFHandler#processRequest()
     */
    @Override
    public LockResponse processRequest() {
        LOGGER.info("UnLockStaffMemberCFHandler:" + inst.getMember());
        // Nothing checks the response here, so a refused unlock reaches the caller just as a
        // granted one does.
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject()
                .unlockStaffMember(inst.getStationId(), inst.getMember(), inst.getProgramAdminKey());
        LOGGER.info("UnlockStaffMemberCFHandler: " + response);
        return response;
    }
    

}
