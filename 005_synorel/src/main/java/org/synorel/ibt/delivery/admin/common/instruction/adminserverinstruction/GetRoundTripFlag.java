package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

public class GetRoundTripFlag
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * Stored by reference; the summary prints its string form, or "null".
     */
    private ProgramAdmin programAdmin;

    /**
     * Constructor.
     * 
     * @param programAdmin
     *            Program administration object
     */
    public GetRoundTripFlag(ProgramAdmin programAdmin)
    {
        // Accepts null without a check.
        this.programAdmin = programAdmin;
    }

    /**
     * Get the program administration object
     * 
     * @return Program administration object
     */
    public ProgramAdmin getProgramAdmin()
    {
        return programAdmin;
    }

    /**
     * Summarize itself in a string
     * 
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tprogramAdmin = ").append(programAdmin).append("\n");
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
        return 9032;
    }

}
