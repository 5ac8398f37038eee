package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Which way the staff authenticate.
 */
public class GetAuthenticationTypeResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String authType;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public int getType() {
        return AdminInstructionTypes.GET_AUTHENTICATION_TYPE_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tauthType = ").append(authType).append("\n");
        return buffer.toString();
    }
}
