/*
 * Fetches one ProgramAdmin by key from the CacheProxyMode5 persistable object store and returns it
 * in a GetProgramAdminResponse. A missing admin is reported by throwing rather than by an empty
 * response.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetProgramAdmin;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetProgramAdminResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetProgramAdminCFHandler extends AbstractAdminCFHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GetProgramAdminCFHandler.class);

    private GetProgramAdmin inst;

    public GetProgramAdminCFHandler(GetProgramAdmin i) {
        this.inst = i;
    }

    @Override
    public GetProgramAdminResponse processRequest() throws Exception {
        LOGGER.info("GetProgramAdminCFHandler: retrieving admin object for program-admin "
                + inst.getProgAdminKey());
        // The lookup uses only getProgAdminKey; the admin name is used only in the error text
        // below.
        ProgramAdmin admin =
                CacheProxyMode5.getInstance().getPersistableObject()
                        .getProgramAdmin(inst.getProgAdminKey());
        
        // A null from the store becomes a checked Exception naming the admin, so callers never
        // receive a response holding a null admin.
        if (admin == null) {
            throw new Exception("Unable to find admin " + inst.getAdminName());
        }

        return new GetProgramAdminResponse(admin);
    }

}
