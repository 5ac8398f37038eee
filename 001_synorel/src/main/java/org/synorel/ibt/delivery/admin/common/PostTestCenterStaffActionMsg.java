package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.message.AsynchMessageBase;

/**
 * An action of the test center staff, to be posted to the local server queue.
 */
public class PostTestCenterStaffActionMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private Serializable message;

    public PostTestCenterStaffActionMsg(Serializable message) {
        this.message = message;
    }

    public Serializable getMessage() {
        return message;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tmessage = ").append(message).append("\n");
        return buf.toString();
    }
}
