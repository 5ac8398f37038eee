/*
 * Fetches the CLEP quick-launch candidate for the stored instruction by delegating to the
 * CacheProxyMode5 singleton; the proxy's result is returned unchanged and any exception it throws
 * passes through.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepQuickLaunchCandidate;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationInstructionBase;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetClepQuickLaunchCandidateCFHandler extends AbstractAdminCFHandler {
	
	private static final Logger LOG = LoggerFactory.getLogger(GetClepQuickLaunchCandidateCFHandler.class);
	private GetClepQuickLaunchCandidate inst;
	
    public GetClepQuickLaunchCandidateCFHandler(GetClepQuickLaunchCandidate inst) {
    	this.inst = inst;
    }
	@Override
	public StationInstructionBase processRequest() throws Exception {
		
		LOG.info("Get Quick Launch Candidate for CLEP: ");
		// The whole instruction goes to the proxy; this handler reads none of its fields, not even
		// for the log line above.
		StationInstructionBase response = CacheProxyMode5.getInstance().getClepQuickLaunchCandidate(inst);
		return response;
	}
}
