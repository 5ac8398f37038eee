package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * The candidate's voice sample was recorded.
 */
public class PostCandidateVoiceResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;


    public int getType() {
        return AdminInstructionTypes.POST_CANDIDATE_VOICE_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        return buffer.toString();
    }
}
