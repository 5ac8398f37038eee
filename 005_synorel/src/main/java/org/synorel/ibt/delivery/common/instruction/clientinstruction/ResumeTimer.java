package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to resume the specified timer.
 */
public class ResumeTimer extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private String timerId;

    public ResumeTimer() {
    }

    public ResumeTimer(String timerId) {
        this.timerId = timerId;
    }

    public String getTimerId() {
        return timerId;
    }

    public int getType() {
        return 1011;
    }

    public String myToString() {
        return "\ttimerId = " + timerId + "\n";
    }
}
