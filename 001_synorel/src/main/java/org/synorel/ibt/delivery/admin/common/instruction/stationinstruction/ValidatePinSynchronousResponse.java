package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;
import org.synorel.ibt.delivery.common.ValidatePinResponse;

/**
 * The outcome of checking a staff member's PIN.
 */
public class ValidatePinSynchronousResponse extends StationInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ValidatePinResponse validatePinResponse;

    public ValidatePinResponse getValidatePinResponse() {
        return validatePinResponse;
    }

    public void setValidateResponse(ValidatePinResponse validatePinResponse) {
        this.validatePinResponse = validatePinResponse;
    }

    public int getType() {
        return AdminInstructionTypes.VALIDATE_PIN_SYNCH_RESPONSE;
    }

    @Override
    public String myStationInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tvalidatePinResponse = ").append(validatePinResponse).append("\n");
        return buffer.toString();
    }
}
