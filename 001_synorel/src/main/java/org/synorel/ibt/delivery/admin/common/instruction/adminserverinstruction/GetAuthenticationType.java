package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the primary cache proxy which way the staff authenticate.
 */
public class GetAuthenticationType extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;


    public GetAuthenticationType(StationId stationId) {
        setStationId(stationId);
    }

    public int getType() {
        return AdminInstructionTypes.GET_AUTHENTICATION_TYPE;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        return buffer.toString();
    }
}
