package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the cache proxy whether the biometric service is available for a program.
 */
public class GetBioServiceAvailability extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String programCode;

    public GetBioServiceAvailability(String programCode) {
        this.programCode = programCode;
    }

    public String getProgramCode() {
        return programCode;
    }

    public int getType() {
        return AdminInstructionTypes.GET_BIO_SERVICE_AVAILABILITY;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tprogramCode = ").append(programCode).append("\n");
        return buffer.toString();
    }
}
