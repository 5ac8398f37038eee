package org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction;

import java.io.Serializable;
import org.synorel.ibt.delivery.admin.common.instruction.AdminInstructionTypes;

/**
 * Asks the primary cache proxy to check a staff member's PIN.
 */
public class ValidatePinSynchronous extends AdminServerInstructionBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String pin;
    /** Only cache the PIN, without checking it. */
    private boolean addToCacheOnly;

    public ValidatePinSynchronous(String userId, String pin) {
        this.userId = userId;
        this.pin = pin;
    }

    public String getUserId() {
        return userId;
    }

    public String getPin() {
        return pin;
    }

    public boolean isAddToCacheOnly() {
        return addToCacheOnly;
    }

    public void setAddToCacheOnly(boolean addToCacheOnly) {
        this.addToCacheOnly = addToCacheOnly;
    }

    public int getType() {
        return AdminInstructionTypes.VALIDATE_PIN_SYNCH;
    }

    @Override
    public String myAdminServerInstructionToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\tuserId = ").append(userId).append("\n");
        buffer.append("\tpin = <hidden>\n");
        buffer.append("\taddToCacheOnly = ").append(addToCacheOnly).append("\n");
        return buffer.toString();
    }
}
