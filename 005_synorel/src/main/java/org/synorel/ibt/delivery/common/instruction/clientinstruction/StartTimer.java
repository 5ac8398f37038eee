package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.state.ClientTimerData;

/**
 * Instructs the client to start the timer described by the client timer data.
 */
public class StartTimer extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private ClientTimerData clientTimer;

    public StartTimer() {
    }

    public StartTimer(ClientTimerData clientTimer) {
        this.clientTimer = clientTimer;
    }

    public ClientTimerData getClientTimer() {
        return clientTimer;
    }

    public int getType() {
        return 1008;
    }

    public String myToString() {
        return "\tclientTimer = " + (clientTimer == null ? "null" : clientTimer.toString().replaceAll("\n", "\n\t").trim()) + "\n";
    }
}
