package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.Program;

/**
 * Request for the LBCP url of a registration system id within a program; the instance carries only
 * the id and the program.
 */
public class GetLBCPurl extends AdminServerInstructionBase implements Serializable
{
    private String id;
    private Program program;
    
    /**
     * Fixed serial version, so recompiling the class keeps older serialized instances readable.
     */
    private static final long serialVersionUID = -3806742091187854072L;

    /**
     * Constructor
     * @param id
     *            Registration System id
     * @param program
     *            Program
     */
    public GetLBCPurl(String id, Program program)
    {
        this.id = id;
        this.program=program;
    }
    
    public String getId()
    {
        return id;
    }

    public Program getProgram()
    {
        return program;
    }
    
    /**
     * Summarize itself in a string
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        // Always prints the literal "get"; neither the id nor the program appears in the summary.
        buf.append("\tlbCPurl = ").append("get");
        return buf.toString();
    }

    /**
     * Return the instruction type.
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code returned by every instance of this instruction.
        return 9013;
    }

}
