package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.TCAProfile;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the primary cache proxy to pause every test session of the site (emergency pause).
 */
public class ShutdownAllSessions extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String programCode;
    private TCAProfile tcaProfile;

    public ShutdownAllSessions(String programCode, TCAProfile tcaProfile) {
        this.programCode = programCode;
        this.tcaProfile = tcaProfile;
    }

    public String getProgramCode() {
        return programCode;
    }

    public TCAProfile getTcaProfile() {
        return tcaProfile;
    }

    public int getType() {
        return AdminInstructionTypes.SHUTDOWN_ALL_SESSIONS;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tprogramCode = ").append(programCode).append("\n");
        buffer.append("\ttcaProfile = ").append(tcaProfile).append("\n");
        return buffer.toString();
    }
}
