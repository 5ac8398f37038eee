package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

/**
 * Tells a secondary cache proxy the password of the secured disconnected mode.
 */
public class PersistSecurePasswordMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String securePasswd;

    public PersistSecurePasswordMsg(String securePasswd) {
        this.securePasswd = securePasswd;
    }

    public String getSecurePasswd() {
        return securePasswd;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tsecurePasswd = <hidden>\n");
        return buf.toString();
    }
}
