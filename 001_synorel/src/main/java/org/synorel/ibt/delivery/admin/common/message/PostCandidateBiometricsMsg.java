package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import org.synorel.ibt.delivery.common.BiometricData;

/**
 * Sends the cache proxy the biometric data taken from a candidate at check-in.
 */
public class PostCandidateBiometricsMsg extends AsynchMessageBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String apptNum;
    private String regSysId;
    private BiometricData biometricData;

    public PostCandidateBiometricsMsg(String apptNum, String regSysId, BiometricData biometricData) {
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

    @Override
    public String myToString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\tapptNum = ").append(apptNum).append("\n");
        buf.append("\tregSysId = ").append(regSysId).append("\n");
        buf.append("\tbiometricData = <hidden>\n");
        return buf.toString();
    }
}
