package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetClientProperties class is sent to the server to get the client options
 * 
 * 
 */
public class GetClientProperties extends AdminServerInstructionBase  implements Serializable
{
    
    /**
     * Carries no data of its own; the string form prints a fixed marker.
     */
    public GetClientProperties()
    {
    }
    
    @Override
    public String myAdminServerInstructionToString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tproperties = set");
        return buffer.toString();
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction. getType() == GET_CLIENT_PROPERTIES
     */
    public int getType()
    {
        // 9012. The response code is 8009.
        return AdminInstructionTypes.GET_CLIENT_PROPERTIES;
    }
}
