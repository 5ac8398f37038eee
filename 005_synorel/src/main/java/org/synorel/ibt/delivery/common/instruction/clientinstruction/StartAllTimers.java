package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to start all timers recorded as active in the test state.
 */
public class StartAllTimers extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public StartAllTimers() {
    }

    public int getType() {
        return 1012;
    }

    public String myToString() {
        return "";
    }
}
