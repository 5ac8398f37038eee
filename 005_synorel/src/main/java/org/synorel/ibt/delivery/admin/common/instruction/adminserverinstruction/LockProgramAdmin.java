package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

/**
 * <code>LockProgramAdmin</code> represents an instruction sent from the proctor application to the administration server to lock
 * a program administration.
 */
public class LockProgramAdmin
    extends AdminServerInstructionBase
    implements Serializable
{
    /** The admin to lock */
    private ProgramAdmin admin;
    /** Reason why the admin is locked */
    private String lockReason;

    /**
     * LockProgramAdmin constructor.
     * 
     * @param admin
     *            ProgramAdmin object
     * @param lockReason
     *            Reason why the admin is locked
     */
    public LockProgramAdmin(ProgramAdmin admin, String lockReason)
    {
        // Assignment order does not matter; both fields are plain references.
        this.lockReason = lockReason;
        this.admin = admin;
    }

    /**
     * Get the program administration
     * 
     * @return Program administration object
     */
    public ProgramAdmin getProgramAdmin()
    {
        return admin;
    }

    /**
     * Returns the reason why the admin is locked
     * 
     * @return Reason why the admin is locked
     */
    public String getLockReason()
    {
        return lockReason;
    }

    /**
     * Returns a stringified representation of itself.
     * 
     * @return String representation of itself
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        // Requires a non-null admin, or the summary throws NullPointerException.
        buf.append("\tadmin name = ").append(admin.getAdminName()).append("\n");
        buf.append("\tlockReason = ").append(lockReason).append("\n");
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * 
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9016;
    }
}
