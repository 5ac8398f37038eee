/*
 * Reports an expired timer by a string id and an integer timer type, both set by the two-argument
 * constructor; the no-argument constructor leaves them null and 0. It extends
 * SendImmediatelyServerInstruction rather than ServerInstructionBase, and its debug text lists
 * both fields.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class TimerExpired extends SendImmediatelyServerInstruction {

    private static final long serialVersionUID = 9009039899263389758L;

    private String timerID;
    private int timerType;

    /**
     * Constructor for the TimerExpired class.
     * 
     * @param timerID
     * @param timerType
     */
    public TimerExpired(String timerID, int timerType) {
        this.timerID = timerID;
        this.timerType = timerType;
    }

    public int getType() {
        return 2005;
    }

    public TimerExpired() {

    }

    public String getTimerID() {
        return timerID;
    }

    public int getTimerType() {
        return this.timerType;
    }

    public String myServerInstructionToString() {
        final StringBuffer sb = new StringBuffer();

        sb.append("\ttimerID = ").append(this.timerID).append("\n");
        sb.append("\ttimerType = ").append(this.timerType).append("\n");

        return sb.toString();
    }
}
