/*
 * Releases the lock on one STN candidate, found by appointment id and registration system id, and
 * then on each appointment linked to it. The first unlock goes through the CacheProxyMode5
 * persistable object. Only if it is granted does the handler search the rosters for the candidate
 * and ask AdminUtilities for its linked appointments, unlocking each one for the same station.
 * Every response is collected in order, but only the first is returned.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.UnlockSTNCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process UnlockSTNCandidate instructions.
 */
public class UnlockSTNCandidateCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UnlockSTNCandidateCFHandler.class);
 
    /** Message to be processed by this handler. */
    private UnlockSTNCandidate inst;

    /**
     * 
     * @param inst Unlock message to be processed
     */
    public UnlockSTNCandidateCFHandler(UnlockSTNCandidate inst) {
        this.inst = inst;
    }
   
    /**
     * Process unlock message and return response.
     * @return Lock response
     * @see org.synorel.ibt.delivery.admin.cp.cfhandlers.AbstractAdminCFHandler#processRequest()
     */
    @Override
    public LockResponse processRequest() {
        List<LockResponse> responses = new ArrayList<LockResponse>();
        LOGGER.info("UnlockSTNCandidateCFHandler: " + inst.getApptId() + "/" + inst.getRegSysId());
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject()
                .unlockSTNCandidate(inst.getStationId(), inst.getApptId(), inst.getRegSysId());
        LOGGER.info("UnlockSTNCandidateCFHandler: " + response);
        // A refused unlock stops here, so no linked appointment is touched while the primary one
        // stays locked.
        if (!response.isLockGranted()) {
            return response;
        }
        responses.add(response);
        // this is to unlock linked appointments
        STNCandidate cand = null;
        STNRoster blockRoster = null;
        List<STNCandidate> apptList = new ArrayList<STNCandidate>();
        // The scan stops at the first roster holding the candidate. If no roster does, cand and
        // blockRoster stay null and are passed to getLinkedAppointments that way.
        for (STNRoster roster : CacheProxyMode5.getInstance().getPersistableObject().getRosterList().values()) {
            cand = roster.findCandidate(inst.getApptId(), inst.getRegSysId());
            if (cand != null) {
                blockRoster = roster;
                break;
            }
        }
        apptList = AdminUtilities.getLinkedAppointments(cand, blockRoster);

        for (STNCandidate linkedAppt : apptList) {
            LOGGER.info("UnlockSTNCandidateCFHandler: " + linkedAppt.getApptNum() + "/" + linkedAppt.getRegSysId());
            response = CacheProxyMode5.getInstance().getPersistableObject().unlockSTNCandidate(inst.getStationId(),
                    linkedAppt.getApptNum(), linkedAppt.getRegSysId());
            LOGGER.info("UnlockSTNCandidateCFHandler: " + response);
            responses.add(response);
        }
        // Index 0 always holds the primary unlock, so the linked results never change what is
        // returned. For example, a granted primary followed by two refused linked unlocks still
        // yields the granted response.
        response = responses.get(0);
        return response;
    }
    
}
