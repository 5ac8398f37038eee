package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class GetWorkstationList
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * The admin code and program both come from this key.
     */
    private ProgramAdminKey progAdminKey;

    /**
     * Constructor.
     * 
     * @param adminName
     *            Administration name
     * @param program
     *            Program
     */
    public GetWorkstationList(String adminName, Program program)
    {
        // The name passed in as adminName is returned later by getAdminCode.
        progAdminKey = new ProgramAdminKey(adminName, program);
    }

    /**
     * Get the program administration key
     * 
     * @return Program administration key
     */
    public ProgramAdminKey getProgAdminKey()
    {
        return progAdminKey;
    }

    /**
     * Get the admin code
     * @return Admin code
     */
    public String getAdminCode()
    {
        // Returns the key's admin name under the admin code name.
        return progAdminKey.getAdminName();
    }

    /**
     * Get the program
     * 
     * @return The program
     */
    public Program getProgram()
    {
        return progAdminKey.getProgram();
    }

    /**
     * Summarize itself in a string.
     * 
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tprogramAdminKey = ").append(progAdminKey).append("\n");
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
        return 9006;
    }
}
