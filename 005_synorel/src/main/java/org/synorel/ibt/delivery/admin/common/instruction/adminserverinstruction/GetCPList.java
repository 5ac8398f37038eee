package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Requests the CP list. It carries no fields beyond the base instruction.
 */
public class GetCPList extends AdminServerInstructionBase implements Serializable
{

    @Override
    public String myAdminServerInstructionToString()
    {
        return "";
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction.
     * 
     * @return int
     */
    public int getType()
    {
        // 9018. The response code is 8012.
        return AdminInstructionTypes.GET_CP_LIST;
    }

}
