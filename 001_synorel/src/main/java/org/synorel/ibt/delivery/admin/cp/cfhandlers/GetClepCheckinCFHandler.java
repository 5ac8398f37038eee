package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCheckin;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationInstructionBase;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Clep-CP(Admin/CP Server) request handler for {@link GetClepCheckin}
 * 
 *
 */
public class GetClepCheckinCFHandler extends AbstractAdminCFHandler {
	/**
	 * The dispatcher finds this class through the instruction name plus "CFHandler".
	 */
	private static final Logger LOG = LoggerFactory.getLogger(GetClepCheckinCFHandler.class);
	private GetClepCheckin checkin;

	/**
	 * @param inst
	 */
	public GetClepCheckinCFHandler(GetClepCheckin inst) {

		this.checkin = inst;

	}

	/**
	 * Process the checkin instruction through the Cache proxy.
	 * 
	 * @return the response of the Cache proxy
	 */
	@Override
	public StationInstructionBase  processRequest() throws Exception {
		LOG.info("Checking in ticket #: " + checkin.getTicketNumber());

		// The cache proxy result, whatever subtype or null, goes back to the caller unchanged.
		StationInstructionBase response = CacheProxyMode5.getInstance().doClepCheckin(checkin);
		return response;

	}

}
