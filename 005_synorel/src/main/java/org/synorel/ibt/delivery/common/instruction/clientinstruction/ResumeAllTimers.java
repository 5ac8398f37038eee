package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to resume all paused timers of the session.
 */
public class ResumeAllTimers extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public ResumeAllTimers() {
    }

    public int getType() {
        return 1067;
    }

    public String myToString() {
        return "";
    }
}
