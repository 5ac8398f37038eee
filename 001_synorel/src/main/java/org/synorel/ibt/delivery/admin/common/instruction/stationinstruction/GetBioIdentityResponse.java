package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricResponse;

/**
 * What the biometric service answered; null when the request was incomplete.
 */
public class GetBioIdentityResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private BiometricResponse biometricResponse;

    public GetBioIdentityResponse(BiometricResponse biometricResponse) {
        this.biometricResponse = biometricResponse;
    }

    public BiometricResponse getBiometricResponse() {
        return biometricResponse;
    }

    public int getType() {
        return AdminInstructionTypes.GET_BIO_IDENTITY_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tbiometricResponse = ").append(biometricResponse).append("\n");
        return buffer.toString();
    }
}
