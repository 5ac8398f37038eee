package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/*
 * Get CP List and Program Specific User setting
 * 
 */
public class GetCPInfo extends AdminServerInstructionBase implements Serializable
{
    
    /**
     * Carries no data of its own; only the base station and timestamp fields travel with it.
     */
    public GetCPInfo()
    {
    }

    @Override
    public String myAdminServerInstructionToString()
    {
        return "";
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction. getType() == GET_CP_INFO
     */
    public int getType()
    {
        // 8046 is a station-range code even though this is a request. The response is 8047.
        return AdminInstructionTypes.GET_CP_INFO;
    }

}
