package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.AuthResponse;

/**
 * The outcome of authenticating a staff member.
 */
public class AuthenticateUserSynchronousResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuthResponse authResponse;

    public AuthResponse getAuthResponse() {
        return authResponse;
    }

    public void setAuthResponse(AuthResponse authResponse) {
        this.authResponse = authResponse;
    }

    public int getType() {
        return AdminInstructionTypes.AUTHENTICATE_USER_SYNCH_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tauthResponse = ").append(authResponse).append("\n");
        return buffer.toString();
    }
}
