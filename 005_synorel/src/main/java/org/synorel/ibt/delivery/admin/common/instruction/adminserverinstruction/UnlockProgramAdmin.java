package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

/**
 * <code>UnlockProgramAdmin</code> represents an instruction sent from the proctor application to the administration server to unlock
 * a program administration.
 */
public class UnlockProgramAdmin
    extends AdminServerInstructionBase
    implements Serializable
{
    /** The admin to unlock */
    private ProgramAdmin admin;

    /**
     * UnlockProgramAdmin constructor.
     * 
     * @param admin
     *            ProgramAdmin object
     */
    public UnlockProgramAdmin(ProgramAdmin admin)
    {
        // Accepts null, but the summary then throws NullPointerException.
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
     * Returns a stringified representation of itself.
     * 
     * @return String representation of itself
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        // Requires a non-null admin.
        buf.append("\tadmin name = ").append(admin.getAdminName()).append("\n");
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
        return 9017;
    }
}
