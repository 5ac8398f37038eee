package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Tells the client which kind of authentication the administrator goes through: the adaptive
 * access manager (OAAM), or the admin override password.
 */
public class AuthTypeResponse extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private boolean oaamAuth;
    private String aoPwd;

    public AuthTypeResponse() {
    }

    public boolean isOAAMAuth() {
        return oaamAuth;
    }

    public void setOAAMAuth(boolean oaamAuth) {
        this.oaamAuth = oaamAuth;
    }

    public String getAoPwd() {
        return aoPwd;
    }

    public void setAoPwd(String aoPwd) {
        this.aoPwd = aoPwd;
    }

    public int getType() {
        return 1078;
    }

    public String myToString() {
        return "\toaamAuth = " + oaamAuth + "\n";
    }
}
