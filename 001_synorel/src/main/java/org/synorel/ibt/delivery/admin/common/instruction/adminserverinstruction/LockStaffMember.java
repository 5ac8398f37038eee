package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.StaffMember;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the primary cache proxy to lock a staff member of an administration for the sending station.
 */
public class LockStaffMember extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private StaffMember member;
    private ProgramAdminKey programAdminKey;
    private String lockReason;

    public LockStaffMember(StaffMember member, ProgramAdminKey programAdminKey, String lockReason) {
        this.member = member;
        this.programAdminKey = programAdminKey;
        this.lockReason = lockReason;
    }

    public StaffMember getMember() {
        return member;
    }

    public ProgramAdminKey getProgramAdminKey() {
        return programAdminKey;
    }

    public String getLockReason() {
        return lockReason;
    }

    public int getType() {
        return AdminInstructionTypes.LOCK_STAFF_MEMBER;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tmember = ").append(member).append("\n");
        buffer.append("\tprogramAdminKey = ").append(programAdminKey).append("\n");
        buffer.append("\tlockReason = ").append(lockReason).append("\n");
        return buffer.toString();
    }
}
