package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * <code>GetProgramAdmin</code> represents an instruction sent from the proctor application to the administration server to
 * obtain a ProgramAdmin object.
 */
public class GetProgramAdmin
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * Built once in the constructor; all getters read through this key.
     */
    private ProgramAdminKey progAdminKey;

    /**
     * GetProgramAdmin constructor
     * @param adminName
     *            Name of the program administration
     * @param program
     *            Program (e.g. GMAT, TOEFL, etc.)
     */
    public GetProgramAdmin(String adminName, Program program)
    {
        // Wraps the name and program in a key, so the accessors below depend on ProgramAdminKey
        // returning them unchanged.
        progAdminKey = new ProgramAdminKey(adminName, program);
    }

    /**
     * Return the administration name
     * @return Administration name
     */
    public String getAdminName()
    {
        return progAdminKey.getAdminName();
    }

    /**
     * Return the program
     * @return Program (e.g. GMAT, TOEFL, etc.)
     */
    public Program getProgram()
    {
        return progAdminKey.getProgram();
    }

    /**
     * Return the ProgramAdminKey object
     * @return ProgramAdminKey object
     */
    public ProgramAdminKey getProgAdminKey()
    {
        return progAdminKey;
    }

    /**
     * Returns a stringified representation of itself.
     * @return String representation of itself
     */
    public String myAdminServerInstructionToString()
    {
        // Relies on ProgramAdminKey's string form; a null key prints as "null".
        return "\tprogramAdminKey = " + progAdminKey + "\n";
    }
    
    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9019;
    }
}
