package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The ClearXbtUploadLogCommand class is used to request clearing of the XBT upload log
 * 
 * 
 */
public class ClearXbtUploadLogCommand extends AdminServerInstructionBase implements Serializable
{

    /**
     * Carries no data of its own, so there is nothing to add beyond the base fields.
     */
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
        // 9027. The response code is 8018.
        return AdminInstructionTypes.CLEAR_XBT_UPLOADLOG_COMMAND;
    }
}
