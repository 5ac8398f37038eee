package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

/**
 * Tells the cache proxy to show or hide its disconnected-password button.
 */
public class ShowDisconnectedPasswdButtonMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean visible;

    public ShowDisconnectedPasswdButtonMsg(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tvisible = ").append(visible).append("\n");
        return buf.toString();
    }
}
