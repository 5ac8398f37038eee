package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show or hide the timer display.
 */
public class ToggleTimerDisplay extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public ToggleTimerDisplay() {
    }

    public int getType() {
        return 1037;
    }

    public String myToString() {
        return "";
    }
}
