package org.synorel.ibt.delivery.admin.cp.communication;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.AdminServerInstructionBase;

public class CpInstructionRequest extends AdminServerInstructionBase implements Serializable
{
    private static final long serialVersionUID = -3658450043742910373L;
    
    int BASE_SERVER_INSTRUCTION = 9000;
    
    /**
     * The request type is 9000 + 1 = 9001; these are instance fields, so a subclass changing
     * BASE_SERVER_INSTRUCTION does not shift this value.
     */
    public int TYPE_GET_STRING_PARAM_DATA = BASE_SERVER_INSTRUCTION + 1;

    @Override
    public String myAdminServerInstructionToString()
    {
        return "CpInstructionRequest";
    }

    /**
     * The implementation returns the integer type of the specific instruction
     * represented by the object.
     *
     * @return an integer type of this AdminServerInstruction.
     */
    @Override
    public int getType()
    {
        // Every subclass reports the same type unless it overrides this method, so the receiver
        // cannot tell subclasses apart by type alone.
        return TYPE_GET_STRING_PARAM_DATA;
    }
}
