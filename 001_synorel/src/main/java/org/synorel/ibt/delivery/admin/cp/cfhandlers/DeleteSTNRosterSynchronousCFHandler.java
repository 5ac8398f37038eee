/*
 * Handles a DeleteSTNRosterSynchronous instruction by copying its program-admin key, candidates
 * and station id into a DeleteSTNRoster message and handing it to the CacheProxyMode5 singleton.
 * The reflective dispatcher locates this class from the instruction's simple name plus the suffix
 * CFHandler.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.DeleteSTNRosterSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.DeleteSTNRosterSynchronousResponse;
import org.synorel.ibt.delivery.admin.common.message.DeleteSTNRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteSTNRosterSynchronousCFHandler extends AbstractAdminCFHandler {
    private static Logger LOGGER = LoggerFactory.getLogger(DeleteSTNRosterSynchronousCFHandler.class);

    private DeleteSTNRosterSynchronous inst;

    public DeleteSTNRosterSynchronousCFHandler(DeleteSTNRosterSynchronous inst) {
        this.inst = inst;
    }

    @Override
    public DeleteSTNRosterSynchronousResponse processRequest() {
        // size() is called on the candidate list, so a null list throws before the delete message
        // is built or sent.
        LOGGER.info("Deleting " + this.inst.getCandidates().size() + " STN candidates for program-admin "
                + this.inst.getProgramAdminKey());

        DeleteSTNRoster updateMessage =
                new DeleteSTNRoster(this.inst.getProgramAdminKey(), this.inst.getCandidates(), this.inst.getStationId());

        CacheProxyMode5.getInstance().deleteSTNRoster(updateMessage);

        // A fresh empty response signals completion. Failures inside deleteSTNRoster surface as
        // exceptions, which the dispatcher converts into a CFAppException.
        return new DeleteSTNRosterSynchronousResponse();
    }
}
