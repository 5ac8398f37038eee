package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.synorel.ibt.delivery.common.OAAMParams;

/**
 * Asks the server to authenticate a user through the adaptive access manager (OAAM).
 */
public class OAAMAuthenticate extends ServerInstructionBase {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String password;
    private OAAMParams params;

    public OAAMAuthenticate() {
    }

    public OAAMAuthenticate(String userId, String password, OAAMParams params) {
        this.userId = userId;
        this.password = password;
        this.params = params;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public OAAMParams getParams() {
        return params;
    }

    public int getType() {
        return 2034;
    }

    public String myServerInstructionToString() {
        return "\tuserId = " + userId + "\n";
    }
}
