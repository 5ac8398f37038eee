package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.StationId;

/**
 * Tells the admin stations the administration override (AO) password changed.
 */
public class UpdateAOPassword extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String aoPassword;

    public UpdateAOPassword(StationId senderStationId, String aoPassword) {
        setSenderStationId(senderStationId);
        this.aoPassword = aoPassword;
    }

    public String getAoPassword() {
        return aoPassword;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\taoPassword = <hidden>\n");
        return buf.toString();
    }
}
