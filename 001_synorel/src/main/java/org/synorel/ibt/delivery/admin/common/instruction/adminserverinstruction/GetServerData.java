package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the cache proxy for the server data (programs and their settings) it holds.
 */
public class GetServerData extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;


    public int getType() {
        return AdminInstructionTypes.GET_SERVER_DATA;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        return buffer.toString();
    }
}
