package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.UnlockStation;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process UnlockStation instructions.
 */
public class UnlockStationCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UnlockStationCFHandler.class);
 
    /** Message to be processed by handler. */
    private UnlockStation inst;

    /**
     * @param inst Message to be processed
     */
    public UnlockStationCFHandler(UnlockStation inst) {
        this.inst = inst;
    }
    
    /**
     * Process the message and return the result
     * @return Lock response
     * @see org.synorel.ibt.delivery.admin.cp.cfhandlers.AbstractAdminCFHandler#processRequest()
     */
    @Override
    public LockResponse processRequest() {

        // The requesting station and the target workstation can differ. Only the appointment and
        // registration ids are logged.
        LOGGER.info("UnlockWorkstationCFHandler: " + inst.getApptId() + "/" + inst.getRegSysId());
        // The target workstation is unlocked for the given appointment, on behalf of the
        // requesting station. The response is passed through unchanged.
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject().unlockStation(
                inst.getStationId(), inst.getTargetWS(), inst.getApptId(), inst.getRegSysId());
        LOGGER.info("UnlockWorkstationCFHandler: " + response);

        return response;
    }
  
}
