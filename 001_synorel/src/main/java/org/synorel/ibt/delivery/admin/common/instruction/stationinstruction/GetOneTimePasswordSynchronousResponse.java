package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.AuthResponse;

/**
 * The server's answer to a one-time password request.
 */
public class GetOneTimePasswordSynchronousResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuthResponse authResponse;

    public AuthResponse getAuthResponse() {
        return authResponse;
    }

    public void setAuthResponse(AuthResponse authResponse) {
        this.authResponse = authResponse;
    }

    public int getType() {
        return AdminInstructionTypes.GET_OTP_SYNCH_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tauthResponse = ").append(authResponse).append("\n");
        return buffer.toString();
    }
}
