package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Tells the cache proxy a candidate's voice sample was taken at check-in.
 */
public class PostCandidateVoice extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String apptNum;
    private String regSysId;

    public PostCandidateVoice(String apptNum, String regSysId) {
        this.apptNum = apptNum;
        this.regSysId = regSysId;
    }

    public String getApptNum() {
        return apptNum;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public int getType() {
        return AdminInstructionTypes.POST_CANDIDATE_VOICE;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tapptNum = ").append(apptNum).append("\n");
        buffer.append("\tregSysId = ").append(regSysId).append("\n");
        return buffer.toString();
    }
}
