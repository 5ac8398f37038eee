package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.PRData;

/**
 * <code>SendPR</code> represents an instruction sent to the administration server carrying a PR object.
 */
public class SendPR
    extends AdminServerInstructionBase
    implements Serializable
{
    /**
     * Held by reference; the summary shows its string form.
     */
    private PRData pr;

    /**
     * Constructor.
     * 
     * @param pr
     *            PR object
     */
    public SendPR(PRData pr)
    {
        // Accepts null.
        this.pr = pr;
    }

    /**
     * Get the PR object.
     * 
     * @return PR object
     */
    public PRData getPR()
    {
        return pr;
    }

    /**
     * Return the instruction type.
     * 
     * @return Instruction type
     */
    public int getType()
    {
        // Fixed type code for this instruction.
        return 9004;
    }

    /**
     * Summarize itself in a string.
     * 
     * @return A string rep
     */
    public String myAdminServerInstructionToString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("\tpr = ").append(pr).append("\n");
        return buf.toString();
    }

}
