package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

public class GetSystemRequirement
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * Only the program code is sent; null prints as "null" in the summary.
     */
    private String programCode;

    /**
     * Constructor
     * @param programCode Program code
     */
    public GetSystemRequirement(String programCode)
    {
        this.programCode = programCode;
    }
    
    public String getProgramCode()
    {
        return programCode;
    }
    
    /**
     * Summarize itself in a string
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        // No trailing newline, unlike most other summaries.
        buf.append("\tprogramCode = ").append(programCode);
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9011;
    }

}
