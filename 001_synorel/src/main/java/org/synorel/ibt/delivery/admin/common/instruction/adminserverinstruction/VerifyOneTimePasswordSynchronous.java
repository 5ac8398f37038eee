package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.OTPRequest;

/**
 * Asks the cache proxy to have the server verify a staff member's one-time password.
 */
public class VerifyOneTimePasswordSynchronous extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String password;
    private String otpPassword;
    private OTPRequest otpRequest;
    private ProgramAdminKey adminKey;

    public VerifyOneTimePasswordSynchronous(String userId, String password, String otpPassword, OTPRequest otpRequest, ProgramAdminKey adminKey) {
        this.userId = userId;
        this.password = password;
        this.otpPassword = otpPassword;
        this.otpRequest = otpRequest;
        this.adminKey = adminKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getOTPPassword() {
        return otpPassword;
    }

    public OTPRequest getOTPRequest() {
        return otpRequest;
    }

    public ProgramAdminKey getAdminKey() {
        return adminKey;
    }

    public int getType() {
        return AdminInstructionTypes.VERIFY_OTP_SYNCH;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tuserId = ").append(userId).append("\n");
        buffer.append("\tpassword = <hidden>\n");
        buffer.append("\totpPassword = <hidden>\n");
        buffer.append("\totpRequest = ").append(otpRequest).append("\n");
        buffer.append("\tadminKey = ").append(adminKey).append("\n");
        return buffer.toString();
    }
}
