/*
 * Reports which authentication type the cache proxy is using. The station id in the instruction is
 * used only for logging, and CacheProxyMode5's current authenticate type is copied into a new
 * response.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetAuthenticationType;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetAuthenticationTypeResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Returns the authentication type in use
 *
 */
public class GetAuthenticationTypeCFHandler extends AbstractAdminCFHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(GetAuthenticationTypeCFHandler.class);

	private GetAuthenticationType inst;

	public GetAuthenticationTypeCFHandler(GetAuthenticationType inst) {
		this.inst = inst;
	}

	@Override
	public GetAuthenticationTypeResponse processRequest() throws Exception {
		LOGGER.info("getAuthenticationTypeCFHandler:auth type " + inst.getStationId());
		// The response is built empty and then filled through its setter. The value is read from
		// the singleton anew on each request rather than held in this handler.
		GetAuthenticationTypeResponse response = new GetAuthenticationTypeResponse();
		response.setAuthType(CacheProxyMode5.getInstance().getAuthenticateType());
		return response;
	}
}
