package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the primary cache proxy for the staff roster of an administration.
 */
public class GetStaffRoster extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProgramAdminKey programAdminKey;

    public GetStaffRoster(ProgramAdminKey programAdminKey) {
        this.programAdminKey = programAdminKey;
    }

    public ProgramAdminKey getProgramAdminKey() {
        return programAdminKey;
    }

    public int getType() {
        return AdminInstructionTypes.GET_STAFF_ROSTER;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
        return buffer.toString();
    }
}
