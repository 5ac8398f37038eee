package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.OTPRequest;

/**
 * Asks the cache proxy to have the server send a staff member a one-time password.
 */
public class GetOneTimePasswordSynchronous extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String password;
    private OTPRequest otpRequest;

    public GetOneTimePasswordSynchronous(String userId, String password, OTPRequest otpRequest) {
        this.userId = userId;
        this.password = password;
        this.otpRequest = otpRequest;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public OTPRequest getOtpRequest() {
        return otpRequest;
    }

    public int getType() {
        return AdminInstructionTypes.GET_OTP_SYNCH;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tuserId = ").append(userId).append("\n");
        buffer.append("\tpassword = <hidden>\n");
        buffer.append("\totpRequest = ").append(otpRequest).append("\n");
        return buffer.toString();
    }
}
