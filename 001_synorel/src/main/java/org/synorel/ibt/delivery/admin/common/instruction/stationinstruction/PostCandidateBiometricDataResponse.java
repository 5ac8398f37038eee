package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The candidate's biometric data was saved.
 */
public class PostCandidateBiometricDataResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;


    public int getType() {
        return AdminInstructionTypes.POST_CANDIDATE_BIOMETRIC_DATA_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        return buffer.toString();
    }
}
