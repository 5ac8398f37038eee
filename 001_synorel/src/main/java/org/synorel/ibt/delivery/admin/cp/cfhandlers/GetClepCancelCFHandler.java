package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetClepCancel;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.StationInstructionBase;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Clep-CP(Admin/CP Server) request handler for {@link GetClepCancel}
 * 
 *
 */
public class GetClepCancelCFHandler extends AbstractAdminCFHandler {
	/**
	 * Resolved by the dispatcher through the instruction name plus "CFHandler".
	 */
	private static final Logger LOG = LoggerFactory.getLogger(GetClepCancelCFHandler.class);

	private GetClepCancel cancel;

	/**
	 * @param inst
	 */
	public GetClepCancelCFHandler(GetClepCancel inst) {
		this.cancel = inst;
	}

	/**
	 * Process the cancel instruction through the Cache proxy.
	 * 
	 * @return the response of the Cache proxy
	 */
	@Override
	public StationInstructionBase processRequest() throws Exception {
		LOG.info("Cancel Request received for ticket #: " + cancel.getTicketNumber());

		// The cache proxy result, whatever subtype or null, goes back to the caller unchanged.
		StationInstructionBase response = CacheProxyMode5.getInstance().doClepCancel(cancel);
		return response;
	}



}
