package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.admin.common.uisp.BiometricServiceAvailabilityResponse;

/**
 * Whether the biometric service is available, by modality.
 */
public class GetBioServiceAvailabilityResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private BiometricServiceAvailabilityResponse availability;

    public GetBioServiceAvailabilityResponse(BiometricServiceAvailabilityResponse availability) {
        this.availability = availability;
    }

    public BiometricServiceAvailabilityResponse getAvailability() {
        return availability;
    }

    public int getType() {
        return AdminInstructionTypes.GET_BIO_SERVICE_AVAILABILITY_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tavailability = ").append(availability).append("\n");
        return buffer.toString();
    }
}
