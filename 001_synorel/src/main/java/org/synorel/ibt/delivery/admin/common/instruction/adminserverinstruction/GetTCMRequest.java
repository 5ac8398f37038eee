package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt2.tcm.dto.TCMverifyRequest;

/**
 * Asks the cache proxy to verify a test center manager's sample with the TCM service.
 */
public class GetTCMRequest extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private TCMverifyRequest tcmVerifyRequest;

    public GetTCMRequest(TCMverifyRequest tcmVerifyRequest) {
        this.tcmVerifyRequest = tcmVerifyRequest;
    }

    public TCMverifyRequest getTCMVerifyRequest() {
        return tcmVerifyRequest;
    }

    public int getType() {
        return AdminInstructionTypes.GET_TCM_REQUEST;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\ttcmVerifyRequest = ").append(tcmVerifyRequest).append("\n");
        return buffer.toString();
    }
}
