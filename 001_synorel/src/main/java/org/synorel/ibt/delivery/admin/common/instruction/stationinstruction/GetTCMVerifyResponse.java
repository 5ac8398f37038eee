package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt2.tcm.dto.TCMVerifyResponse;

/**
 * What the TCM service answered; null when the request was incomplete.
 */
public class GetTCMVerifyResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private TCMVerifyResponse tcmVerifyResponse;

    public GetTCMVerifyResponse(TCMVerifyResponse tcmVerifyResponse) {
        this.tcmVerifyResponse = tcmVerifyResponse;
    }

    public TCMVerifyResponse getTCMVerifyResponse() {
        return tcmVerifyResponse;
    }

    public int getType() {
        return AdminInstructionTypes.GET_TCM_VERIFY_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\ttcmVerifyResponse = ").append(tcmVerifyResponse).append("\n");
        return buffer.toString();
    }
}
