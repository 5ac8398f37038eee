package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

/**
 * Carries no fields; the type code alone identifies the request.
 */
public class StationStartup
    extends AdminServerInstructionBase
    implements Serializable
{
    public StationStartup()
    {
    }
    
    /**
     * Summarize itself in a string.
     * @return A string representation.
     */
    public String myAdminServerInstructionToString()
    {
        return "";
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9001;
    }
}
