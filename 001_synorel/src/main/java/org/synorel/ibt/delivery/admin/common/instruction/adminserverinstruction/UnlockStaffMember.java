package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the primary cache proxy to unlock a staff member of an administration.
 */
public class UnlockStaffMember extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private StaffMember member;
    private ProgramAdminKey programAdminKey;

    public UnlockStaffMember(StaffMember member, ProgramAdminKey programAdminKey) {
        this.member = member;
        this.programAdminKey = programAdminKey;
    }

    public StaffMember getMember() {
        return member;
    }

    public ProgramAdminKey getProgramAdminKey() {
        return programAdminKey;
    }

    public int getType() {
        return AdminInstructionTypes.UNLOCK_STAFF_MEMBER;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tmember = ").append(member).append("\n");
        buffer.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
        return buffer.toString();
    }
}
