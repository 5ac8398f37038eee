/*
 * Applies a synchronous roster update. The candidates and program admin key carried by the
 * instruction are repackaged, with the station id, into an UpdateSTNRoster message and handed to
 * the CacheProxyMode5 singleton's updateSTNRoster. Once that call returns, an empty
 * UpdateSTNRosterSynchronousResponse is sent back, so the caller learns only that the update
 * finished without throwing.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.UpdateSTNRosterSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.UpdateSTNRosterSynchronousResponse;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process UpdateSTNRosterSynchronous instructions.
 */
public class UpdateSTNRosterSynchronousCFHandler extends AbstractAdminCFHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateSTNRosterSynchronousCFHandler.class);
 

    /** The instruction to be processed. */
    private UpdateSTNRosterSynchronous inst;

    /**
     * 
     * @param inst The instruction to be processed.
     */
    public UpdateSTNRosterSynchronousCFHandler(UpdateSTNRosterSynchronous inst) {
        super();
        this.inst = inst;
    }
    
   
    /**
     * Process instruction and return result.
     * @return result
     * @see org.synorel.ibt.delivery.admin.cp.cfhandlers.AbstractAdminCFHandler#processRequest()
     */
    @Override
    public UpdateSTNRosterSynchronousResponse processRequest() {
        // getCandidates() must not be null, because its size is logged before any work is done.
        LOGGER.info("UpdateSTNRosterSynchronousCFHandler:Updating " + inst.getCandidates().size()
                    + " STN candidates for program-admin " + inst.getProgramAdminKey());
        UpdateSTNRoster updateMessage = new UpdateSTNRoster(inst.getProgramAdminKey(), inst.getCandidates(),
                inst.getStationId());
        CacheProxyMode5.getInstance().updateSTNRoster(updateMessage);

        // No fields are set on this response. Any exception from updateSTNRoster propagates
        // instead of producing it.
        UpdateSTNRosterSynchronousResponse resp = new UpdateSTNRosterSynchronousResponse();
 
        return resp;

    }
   
    
    
}
