package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to return to the screen it showed before the current one. With
 * displayIgnorePreviousState the client displays that screen again instead of restoring its
 * previous state.
 */
public class ReturnToWhereIWas extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private boolean displayIgnorePreviousState;

    public ReturnToWhereIWas() {
    }

    public ReturnToWhereIWas(boolean displayIgnorePreviousState) {
        this.displayIgnorePreviousState = displayIgnorePreviousState;
    }

    public boolean isDisplayIgnorePreviousState() {
        return displayIgnorePreviousState;
    }

    public int getType() {
        return 1040;
    }

    public String myToString() {
        return "\tdisplayIgnorePreviousState = " + displayIgnorePreviousState + "\n";
    }
}
