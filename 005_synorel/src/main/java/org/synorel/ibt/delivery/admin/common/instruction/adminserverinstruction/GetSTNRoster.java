package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdmin;

public class GetSTNRoster
    extends AdminServerInstructionBase
    implements Serializable
{
    private ProgramAdmin programAdmin;
    /**
     * true for a refresh and false for a start; this flag is left out of the summary.
     */
    private boolean isRefresh;

    /**
     * Constructor.
     * 
     * @param programAdmin
     *            Program administration object
     * @param isRefresh
     *            Whether it is a refresh scenario
     */
    public GetSTNRoster(ProgramAdmin programAdmin, boolean isRefresh)
    {
        // No null check on programAdmin.
        this.programAdmin = programAdmin;
        this.isRefresh = isRefresh;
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
     * return whether it is a refresh or start scenario
     * @return true for a refresh scenario
     */
    public boolean isRefresh()
    {
        return isRefresh;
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
        return 9002;
    }

}
