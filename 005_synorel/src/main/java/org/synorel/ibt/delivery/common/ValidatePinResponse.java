package org.synorel.ibt.delivery.common;

import java.io.Serializable;

/**
 * The answer to a request to validate a PIN.
 */
public class ValidatePinResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    public ValidatePinResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /** Why the PIN was refused, when it was. */
    private String reasonString;

    public String getReasonString() {
        return reasonString;
    }

    public void setReasonString(String reasonString) {
        this.reasonString = reasonString;
    }
}
