package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to pause all running timers of the session.
 */
public class PauseAllTimers extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public PauseAllTimers() {
    }

    public int getType() {
        return 1066;
    }

    public String myToString() {
        return "";
    }
}
