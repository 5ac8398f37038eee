package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

/**
 * Carries no fields; the type code alone identifies the request.
 */
public class GetXbtUploadLogCommand
    extends AdminServerInstructionBase
    implements Serializable
{
    public GetXbtUploadLogCommand()
    {
    }
    
    /**
     * Summarize itself in a string.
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
        return 9028;
    }
}
