/*
 * Handles an AddSTNRosterSynchronous instruction by repackaging its program-admin key, candidate
 * list and station id into an AddSTNRoster message and passing it to the CacheProxyMode5
 * singleton. AdminServiceCFHandler builds this class by reflection from the instruction's simple
 * class name, so the class name and the constructor's parameter type must match the instruction's
 * class exactly.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AddSTNRosterSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AddSTNRosterSynchronousResponse;
import org.synorel.ibt.delivery.admin.common.message.AddSTNRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddSTNRosterSynchronousCFHandler extends AbstractAdminCFHandler {
    private static Logger LOGGER = LoggerFactory.getLogger(AddSTNRosterSynchronousCFHandler.class);

    private AddSTNRosterSynchronous inst;

    public AddSTNRosterSynchronousCFHandler(AddSTNRosterSynchronous inst) {
        this.inst = inst;
    }

    @Override
    public AddSTNRosterSynchronousResponse processRequest() {
        // A null candidate list fails at size() here, before any message reaches the cache proxy.
        LOGGER.info("Adding " + this.inst.getCandidates().size() + " STN candidates for program-admin "
                + this.inst.getProgramAdminKey());

        AddSTNRoster updateMessage =
                new AddSTNRoster(this.inst.getProgramAdminKey(), this.inst.getCandidates(), this.inst.getStationId());

        CacheProxyMode5.getInstance().addSTNRoster(updateMessage);

        // An empty response is returned once addSTNRoster returns; any exception it throws
        // propagates, and the dispatcher wraps it in a CFAppException.
        return new AddSTNRosterSynchronousResponse();
    }
}
