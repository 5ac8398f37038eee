package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The GetAdminAlerts class is sent to the server to get the admin alerts for the selected admin
 * 
 * 
 */
public class GetAdminAlerts extends AdminServerInstructionBase  implements Serializable
{
    /**
     * Selects which admin's alerts are fetched. It is not included in the string form.
     */
    private ProgramAdminKey progAdminKey;

    public GetAdminAlerts(ProgramAdminKey progAdminKey)
    {
        this.progAdminKey = progAdminKey;
    }
    
    public ProgramAdminKey getProgAdminKey()
    {
        return this.progAdminKey;
    }

    @Override
    public String myAdminServerInstructionToString()
    {

        // Returns an empty string, so log output never shows which key was requested.
        return "";
    }

    /**
     * The getType method returns integer type corresponding to this type of instruction. getType() == GET_ADMIN_ALERTS
     */
    public int getType()
    {
        // 9008. The response code is 8005.
        return AdminInstructionTypes.GET_ADMIN_ALERTS;
    }
}
