package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to pause the specified timer.
 */
public class PauseTimer extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private String timerId;

    public PauseTimer() {
    }

    public PauseTimer(String timerId) {
        this.timerId = timerId;
    }

    public String getTimerId() {
        return timerId;
    }

    public int getType() {
        return 1010;
    }

    public String myToString() {
        return "\ttimerId = " + timerId + "\n";
    }
}
