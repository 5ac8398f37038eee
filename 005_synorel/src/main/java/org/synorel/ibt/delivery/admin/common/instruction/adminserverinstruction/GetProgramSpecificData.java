package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class GetProgramSpecificData
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * May be null; getProgram and the summary then throw NullPointerException.
     */
    private ProgramAdminKey progAdminKey;

    /**
     * Constructor
     * @param progAdminKey program administration key with program information
     * embedded
     */
    public GetProgramSpecificData(ProgramAdminKey progAdminKey)
    {
        // Stored by reference, so later changes to the key are visible here.
        this.progAdminKey = progAdminKey;
    }

    /**
     * Get the program administration key with program information embedded
     * @return The program administration key with program information embedded
     */
    public ProgramAdminKey getProgramAdminKey()
    {
        return progAdminKey;
    }

    /**
     * Get the program
     * @return Program
     */
    public Program getProgram()
    {
        // Requires a non-null key.
        return progAdminKey.getProgram();
    }

    /**
     * Summarize itself in a string
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        // Needs a non-null key to print the program.
        buf.append("\tprogram =").append(progAdminKey.getProgram()).append("\n");
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9025;
    }

}
