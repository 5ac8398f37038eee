/*
 * Sends the state of one timer: its id, the time remaining and whether it is paused, all fixed by
 * the three-argument constructor and read back through getters. The no-argument constructor leaves
 * them null, 0 and false. The debug text prints the three values one per line, tab-indented.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class UpdateTimerData extends ServerInstructionBase {

    private static final long serialVersionUID = 9219352311032568506L;
    private String timerId;
    /**
     * Stored and printed exactly as passed to the constructor, with no unit conversion or range
     * check, so negative values pass through unchanged.
     */
    private long timeRemaining;
    private boolean paused;

    /**
     * Contructor.
     * 
     * @param timerId
     * @param timeRemaining
     * @param paused
     */
    public UpdateTimerData(String timerId, long timeRemaining, boolean paused) {
        this.timerId = timerId;
        this.timeRemaining = timeRemaining;
        this.paused = paused;
    }

    public UpdateTimerData() {

    }

    public int getType() {
        return 2006;
    }

    public String getTimerId() {
        return timerId;
    }

    public long getTimeRemaining() {
        return timeRemaining;
    }

    public boolean isPaused() {
        return paused;
    }

    public String myServerInstructionToString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("\ttimerId = ").append(this.timerId).append("\n");
        sb.append("\ttimeRemaining = ").append(this.timeRemaining).append("\n");
        sb.append("\tpaused = ").append(this.paused).append("\n");

        return sb.toString();
    }
}
