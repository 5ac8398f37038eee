package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.BiometricData;

/**
 * Sends the cache proxy the biometric data taken from a candidate at check-in.
 */
public class PostCandidateBiometricData extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String apptNum;
    private String regSysId;
    private BiometricData biometricData;

    public PostCandidateBiometricData(String apptNum, String regSysId, BiometricData biometricData) {
        this.apptNum = apptNum;
        this.regSysId = regSysId;
        this.biometricData = biometricData;
    }

    public String getApptNum() {
        return apptNum;
    }

    public String getRegSysId() {
        return regSysId;
    }

    public BiometricData getBiometricData() {
        return biometricData;
    }

    public int getType() {
        return AdminInstructionTypes.POST_CANDIDATE_BIOMETRIC_DATA;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tapptNum = ").append(apptNum).append("\n");
        buffer.append("\tregSysId = ").append(regSysId).append("\n");
        buffer.append("\tbiometricData = ").append(biometricData).append("\n");
        return buffer.toString();
    }
}
