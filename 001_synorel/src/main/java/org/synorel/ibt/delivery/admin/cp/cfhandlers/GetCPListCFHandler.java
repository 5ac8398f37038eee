/*
 * Lists connected servers by reading getAllConnectedServers() from the persistable object of the
 * CacheProxyMode5 singleton and returning the list in a GetCPListResponse. The GetCPList
 * instruction serves only to select this handler.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.util.ArrayList;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetCPList;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetCPListResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler For {@link GetCPList}
 * 
 * 
 */
public class GetCPListCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetCPListCFHandler.class);

    /**
     * The instruction-typed parameter is kept because the dispatcher calls getConstructor with the
     * instruction's runtime class.
     */
    public GetCPListCFHandler(GetCPList inst) {
        // nop
    }

    @Override
    public GetCPListResponse processRequest() throws Exception {
        LOGGER.info("GetCPListCFHandler: retrieving list of connected servers");

        ArrayList<GetCPListResponse.CPListData> serverList = CacheProxyMode5.getInstance().getPersistableObject().getAllConnectedServers();

        // An empty list is returned normally with size 0 logged. A null list fails at size()
        // before any response is built.
        LOGGER.info("GetCPListCFHandler: returning connected server list of size " + serverList.size());
        return new GetCPListResponse(serverList);

    }
}
