/*
 * Carries out an emergency pause on the primary cache proxy. It reads the candidates eligible for
 * the pause. Only when there is at least one does it close all sessions on this CP, tell every
 * secondary CP to stop its active candidates, send CPRs for the stopped sessions, and raise an
 * admin alert with the count. The eligible count goes back in a ShutdownAllSessionsResponse, and
 * it is zero when nothing was done.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.ArrayList;
import java.util.Map;

import org.synorel.ibt.cf.common.service.CFMessage;
import org.synorel.ibt.delivery.admin.common.CPInfo;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.ShutdownAllSessions;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.ShutdownAllSessionsResponse;
import org.synorel.ibt.delivery.admin.common.message.StopActiveCandidatesMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownAllSessionsCFHandler extends AbstractAdminCFHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ShutdownAllSessionsCFHandler.class);
    
    private ShutdownAllSessions inst = null;
  
    public ShutdownAllSessionsCFHandler(ShutdownAllSessions inst) {
        this.inst = inst;
    }
    
    /**
     * Sends one StopActiveCandidatesMsg per secondary CP, built with that secondary's URL and
     * routed by its machine id. The cast requires the cache proxy instance to also be a
     * CacheProxy.
     */
    private void sendCloseAllToSecondaries() {
    	CFMessage msgCloseAll = null;
    	ArrayList<CPInfo> cpInfoSecondaryList = CacheProxyMode5.getInstance().getSecondaryIASSevers();    		
		if (cpInfoSecondaryList.size() > 0) {
			for (CPInfo cpInfoSecondary : cpInfoSecondaryList) {
				String machineId = cpInfoSecondary.getMachineId();
				msgCloseAll = new CFMessage(new StopActiveCandidatesMsg(cpInfoSecondary.getUrl()));				
				((CacheProxy) CacheProxyMode5.getInstance()).sendMessageToSecondaryIASServer(msgCloseAll, machineId);
				
	    		LOGGER.info("EmergencyPause: Command is being sent to  SECONDARY-CP MachineId={}, url = {}",
	    					machineId, cpInfoSecondary.getUrl());
	    		
			}
		} else {
			LOGGER.info("EmergencyPause: No SECONDARY-CPs found ...");
		}					    	
    }
    /**
     * Synchronized on this handler instance, so only concurrent calls on the same handler object
     * are serialised. Returns zero when no cache proxy instance is available. Any exception is
     * logged and rethrown as IllegalStateException. Steps already completed, such as closing the
     * local sessions, are not undone.
     */
    public synchronized int doEmergencyPauseAtPrimary() {
    	int totalEligible=0;
    	Map<String, STNCandidate> mapEligibleCandidates = null;
    	
        try {
	    	CacheProxyMode5 cpInstance = null;
	    	cpInstance = CacheProxyMode5.getInstance();
	    	if (cpInstance != null) {
	    		mapEligibleCandidates = cpInstance.getEmergencyPauseEligibleCandidates();
	    		totalEligible = mapEligibleCandidates.size();

	    		if (mapEligibleCandidates.size() > 0) {
		    		// Order of steps: local sessions close first, then secondaries are told, then
		    		// CPRs are sent, and the alert is raised last with the same count.
		    		cpInstance.doCloseAllSessionsForCP(
		        			inst.getProgramCode(), inst.getTcaProfile(),
		        			cpInstance.getCPFinder().getSelf().getUrl(),
		        			"PRIMARY-CP");
		    		
		    		sendCloseAllToSecondaries();    		
		    		
	    			cpInstance.sendCPRForStopSessions(mapEligibleCandidates, inst.getTcaProfile());

	    			cpInstance.sendAdminAlertForEmergencyPause(mapEligibleCandidates.size());
	    		}
    		}
    	} catch (Exception e) {
    		LOGGER.error("EmergencyPause:  Error : ", e);
    		throw new IllegalStateException("EmergencyPause did not complete", e);
    	}
    	return totalEligible;
    }
    
    @Override
    public Object processRequest() throws Exception {
    	LOGGER.info("EmergencyPause: Primary CP command received ...");
    	int totalEligible=0;
    	
    	totalEligible = doEmergencyPauseAtPrimary();
    	
    	LOGGER.info("EmergencyPause: Primary CP command completed ...");
    	return new ShutdownAllSessionsResponse(totalEligible);
    }
}
