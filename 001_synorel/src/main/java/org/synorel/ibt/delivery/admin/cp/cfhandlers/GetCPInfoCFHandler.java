/*
 * Returns the CP information list from the CacheProxyMode5 singleton wrapped in a
 * GetCPInfoResponse. The GetCPInfo instruction carries nothing used here; it is accepted only so
 * the dispatcher can find the constructor.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.CPInfo;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetCPInfo;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetCPInfoResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler For {@link GetCPInfo}
 * 
 * 
 */
public class GetCPInfoCFHandler extends AbstractAdminCFHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(GetCPInfoCFHandler.class);

	/**
	 * The parameter type must match the instruction class exactly, because AdminServiceCFHandler
	 * looks up the constructor by that runtime type.
	 */
	public GetCPInfoCFHandler(GetCPInfo inst) {
		// nop
	}

	@Override
	public GetCPInfoResponse processRequest() throws Exception {
		LOGGER.info("GetCPInfoCFHandler: retrieving list of connected servers");

		ArrayList<CPInfo> serverList = CacheProxyMode5.getInstance().getCPInfo();

		// size() requires getCPInfo() to return a non-null list; an empty list logs 0 and is
		// returned normally.
		LOGGER.info("GetCPInfoCFHandler: returning connected server list of size " + serverList.size());
		return new GetCPInfoResponse(serverList);

	}
}
