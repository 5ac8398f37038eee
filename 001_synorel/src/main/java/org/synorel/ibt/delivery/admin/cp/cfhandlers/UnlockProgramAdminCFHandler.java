/*
 * Handles an unlock-program-admin instruction. It passes the station id and the program admin's
 * key to the persistable object of the CacheProxyMode5 singleton and returns the LockResponse it
 * gets back unchanged. The instruction is kept from construction, so processRequest reads it each
 * time it is called.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.UnlockProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process UnlockProgramAdmin instructions.
 */
public class UnlockProgramAdminCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UnlockProgramAdminCFHandler.class);
 
    /** Message to be processed by this handler. */
    private UnlockProgramAdmin inst;

    /**
     * @param inst Message to be processed
     */
    public UnlockProgramAdminCFHandler(UnlockProgramAdmin inst) {
        this.inst = inst;
    }
    
    /**
     * @return Lock response
     * @see org.synorel.ibt.delivery.admin.cp.cfhandlers.AbstractAdminCFHandler#processRequest()
     */
    @Override
    public LockResponse processRequest() {
        LOGGER.info("UnlockProgramAdminCFHandler: " + inst.getProgramAdmin().getProgramAdminKey());
        // The key is read through the instruction's program admin, so a null program admin throws
        // a NullPointerException. The logging line above already reads it the same way.
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject()
                .unlockProgramAdmin(inst.getStationId(), inst.getProgramAdmin().getProgramAdminKey());
        LOGGER.info("UnlockProgramAdminCFHandler: " + response);
        return response;
    }

}
