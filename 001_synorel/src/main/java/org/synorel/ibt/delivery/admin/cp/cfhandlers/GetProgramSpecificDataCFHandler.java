/*
 * Reads the program-specific data stored under the instruction's program admin key from the
 * CacheProxyMode5 persistable object and returns it in a GetProgramSpecificDataResponse.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.ProgramSpecificData;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetProgramSpecificData;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetProgramSpecificDataResponse;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;

public class GetProgramSpecificDataCFHandler extends AbstractAdminCFHandler {

    private GetProgramSpecificData inst;

    public GetProgramSpecificDataCFHandler(GetProgramSpecificData inst) {
        this.inst = inst;
    }

    @Override
    public GetProgramSpecificDataResponse processRequest() throws Exception {
        ProgramSpecificData psData =
                CacheProxyMode5.getInstance().getPersistableObject()
                        .getProgSpecificData(inst.getProgramAdminKey());
        // Unlike the program-admin lookup, a null result is not checked here and is wrapped as it
        // is.
        return new GetProgramSpecificDataResponse(psData);
    }

}
