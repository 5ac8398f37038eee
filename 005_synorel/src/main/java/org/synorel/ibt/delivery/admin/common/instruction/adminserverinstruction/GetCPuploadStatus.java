package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetCPuploadStatus class is sent to the server to get the CP upload status
 * 
 *
 */
public class GetCPuploadStatus extends AdminServerInstructionBase implements Serializable
{


    /**
     * Carries no data of its own. The string form below shows only the class name as a label.
     */
    public GetCPuploadStatus()
    {
        
    }

    /**
     * The myAdminServerInstructionToString method returns the instruction-specific part of the string representation. This method is invoked by
     * AdminServerInstructionBase.myToString.
     * 
     * @return String
     */
    @Override
    public String myAdminServerInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        // Contains a fixed label only, because this instruction has no fields.
        buffer.append("\tGetCPuploadStatus  ").append("\n");

        return buffer.toString();
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction.
     * 
     * @return int
     */
    public int getType()
    {
        // 9009. The paired status code SET_CP_UPLOAD_STATUS is 8006.
        return AdminInstructionTypes.GET_CP_UPLOAD_STATUS;
    }

}
