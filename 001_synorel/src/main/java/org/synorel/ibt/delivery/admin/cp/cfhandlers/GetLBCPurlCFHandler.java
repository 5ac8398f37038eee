/*
 * Looks up load-balancer cache proxy details for a requested id and program through
 * CacheProxyMode5 and repackages three entries of the returned string map into a
 * GetLBCPurlResponse. Both the request and the returned map are logged.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.HashMap;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetLBCPurl;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetLBCPurlResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLBCPurlCFHandler extends AbstractAdminCFHandler { 
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GetLBCPurlCFHandler.class);
	
	private GetLBCPurl inst; 
	
	public GetLBCPurlCFHandler(GetLBCPurl inst) { 
		this.inst = inst; 
	} 
	
	@Override
	public GetLBCPurlResponse processRequest() throws Exception { 
		 
		LOGGER.info("GetLBCPurl request received from AdminStation : " + inst.getStationId()
	                + "with request content " + inst.getId());
		
		// The returned map must be non-null, since toString is called on it just below.
		HashMap<String,String> cpinfo =  CacheProxyMode5.getInstance().getLBCPInfo(inst.getId(),inst.getProgram()); 
		
		LOGGER.info("returning response : " + cpinfo.toString());
        // Entries are read under the literal keys "machineId", "CPurl" and "CPMacAddress"; a
        // missing key puts null into that response field because HashMap.get returns null.
        return new GetLBCPurlResponse(cpinfo.get("machineId"),cpinfo.get("CPurl"),cpinfo.get("CPMacAddress"));
	}
	
}
