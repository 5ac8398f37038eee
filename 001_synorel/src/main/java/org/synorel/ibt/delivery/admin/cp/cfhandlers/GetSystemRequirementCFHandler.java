/*
 * Looks up system requirement data for the instruction's program code through AdminUtilities and
 * returns its property list in a GetSystemRequirementResponse.
 */
package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.AdminUtilities;
import org.synorel.ibt.delivery.admin.common.SystemRequirementData;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.GetSystemRequirement;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.GetSystemRequirementResponse;

public class GetSystemRequirementCFHandler extends AbstractAdminCFHandler {

    private GetSystemRequirement inst;

    public GetSystemRequirementCFHandler(GetSystemRequirement inst) {
        this.inst = inst;
    }

    @Override
    public GetSystemRequirementResponse processRequest() {
        SystemRequirementData data =
                AdminUtilities.getSystemRequirementData(inst.getProgramCode());
        // data is dereferenced without a check, so a null lookup result surfaces as
        // NullPointerException.
        return new GetSystemRequirementResponse(data.getPropertyList());
    }
}
