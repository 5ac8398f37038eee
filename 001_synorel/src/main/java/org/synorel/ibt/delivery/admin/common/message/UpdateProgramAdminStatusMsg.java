package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.admin.common.ProgramAdminStatus;

/**
 * A new status of a program administration, passed on to the admin stations.
 */
public class UpdateProgramAdminStatusMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProgramAdminKey adminKey;
    private ProgramAdminStatus status;

    public UpdateProgramAdminStatusMsg(ProgramAdminKey adminKey, ProgramAdminStatus status) {
        this.adminKey = adminKey;
        this.status = status;
    }

    public ProgramAdminKey getAdminKey() {
        return adminKey;
    }

    public ProgramAdminStatus getStatus() {
        return status;
    }

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tadminKey = ").append(adminKey).append("\n");
        buf.append("\tstatus = ").append(status).append("\n");
        return buf.toString();
    }
}
