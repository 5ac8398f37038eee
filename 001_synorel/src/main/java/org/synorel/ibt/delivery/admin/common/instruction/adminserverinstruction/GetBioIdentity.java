package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricRequest;

/**
 * Asks the cache proxy to check a candidate's biometric sample with the biometric service.
 */
public class GetBioIdentity extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private BiometricRequest biometricRequest;

    public GetBioIdentity(BiometricRequest biometricRequest) {
        this.biometricRequest = biometricRequest;
    }

    public BiometricRequest getBiometricRequest() {
        return biometricRequest;
    }

    public int getType() {
        return AdminInstructionTypes.GET_BIO_IDENTITY;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tbiometricRequest = ").append(biometricRequest).append("\n");
        return buffer.toString();
    }
}
