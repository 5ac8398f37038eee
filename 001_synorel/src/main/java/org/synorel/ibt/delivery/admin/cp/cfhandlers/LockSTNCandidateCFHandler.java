/*
 * Locks one candidate appointment for the requesting station and then extends the same lock to
 * every appointment linked to it. The first lock goes through the persistable object. Only when it
 * is granted does the handler search all rosters for the candidate, ask AdminUtilities for the
 * linked appointments, and lock each one with the same station and reason. The caller only ever
 * receives the response for the first appointment.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.STNRoster;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.LockSTNCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.LockResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockSTNCandidateCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(LockSTNCandidateCFHandler.class);
    
    private LockSTNCandidate inst = null;
    
    public LockSTNCandidateCFHandler(LockSTNCandidate inst) {
        this.inst = inst;
    }
    @Override
    public LockResponse processRequest() {
        List<LockResponse> responses = new ArrayList<LockResponse>();
        LOGGER.info("LockSTNCandidateCFHandler: " + inst.getApptId() + "/" + inst.getRegSysId());
        
        LockResponse response = CacheProxyMode5.getInstance().getPersistableObject().lockSTNCandidate(
                inst.getStationId(), inst.getApptId(), inst.getRegSysId(), inst.getLockReason());
        LOGGER.info("LockSTNCandidateCFHandler: " + response);
        // A refused first lock returns at once, so no linked appointment is locked when the
        // requested one is not.
        if (!response.isLockGranted()) {
            return response;
        } else {
            responses.add(response);
        }
        
        //Check for any linked appointments
        STNCandidate candidate = null;
        STNRoster matchedRoster = null;
        List<STNCandidate> linkedAppts = new ArrayList<STNCandidate>();
        // Rosters are scanned in the map's iteration order, and the first roster containing the
        // appointment id and registration system id wins. If none matches, candidate and
        // matchedRoster stay null.
        for (STNRoster roster : CacheProxyMode5.getInstance().getPersistableObject().getRosterList().values()) {
            candidate = roster.findCandidate(inst.getApptId(), inst.getRegSysId());
            if (candidate != null) {
                matchedRoster = roster;
                break;
            }
        }
        linkedAppts = AdminUtilities.getLinkedAppointments(candidate, matchedRoster);
        
        //Lock any linked appointments
        for (STNCandidate linkedAppt : linkedAppts) {
            LOGGER.info("LockSTNCandidateCFHandler: " + linkedAppt.getApptNum() + "/" + linkedAppt.getRegSysId());
            response = CacheProxyMode5.getInstance().getPersistableObject().lockSTNCandidate(inst.getStationId(), 
                    linkedAppt.getApptNum(), linkedAppt.getRegSysId(), inst.getLockReason());
            LOGGER.info("LockSTNCandidateCFHandler: " + response);
            // Responses for linked appointments are collected but not examined, so a refused
            // linked lock does not change what is returned.
            responses.add(response);
        }
        
        // Send only the response for the local appt
        response = responses.get(0);
        return response;
    }  
}
