package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetHDCheckInfo class is sent to the server to get the HD check information
 * 
 * 
 */
public class GetHDCheckInfo extends AdminServerInstructionBase  implements Serializable
{
    
    /**
     * Carries no data of its own; the string form prints a fixed marker.
     */
    public GetHDCheckInfo()
    {
    }
       
    @Override
    public String myAdminServerInstructionToString()
    {
        return "GetHDCheckInfo = get";
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction.
     * 
     * @return int
     */
    public int getType()
    {
        // 9022. No response code is defined for it in AdminInstructionTypes.
        return AdminInstructionTypes.GET_HD_CHECK_INFO;
    }
}
