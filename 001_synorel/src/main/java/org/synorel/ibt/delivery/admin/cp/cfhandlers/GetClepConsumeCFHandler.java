/*
 * Forwards a station's CLEP consume instruction to the CacheProxyMode5 singleton and hands back
 * whatever station instruction the proxy returns. The constructor stores the instruction and
 * processRequest reads it, so each handler serves one request, and exceptions from the proxy
 * propagate to the caller.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.clep.ClepWSHelper;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepConsume;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationInstructionBase;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetClepConsumeCFHandler extends AbstractAdminCFHandler  {
	
    
	private static final Logger LOG = LoggerFactory.getLogger(ClepWSHelper.class);
    private GetClepConsume consume;

    public GetClepConsumeCFHandler(GetClepConsume inst) {
        this.consume = inst;
    }

    @Override
    public StationInstructionBase processRequest() throws Exception {
		// The ticket number is logged before the proxy call, so it appears in the log even when
		// consumption throws.
		LOG.info("Rquest to consume ticket #: " + consume.getTicketNumber());
        StationInstructionBase response = CacheProxyMode5.getInstance().doClepConsume(consume);
        return(response);
	}
}
