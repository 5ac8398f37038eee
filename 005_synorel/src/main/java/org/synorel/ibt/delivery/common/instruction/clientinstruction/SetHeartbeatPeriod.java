package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to change the interval of its heartbeat to the server, in milliseconds.
 */
public class SetHeartbeatPeriod extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private long heartbeatInterval;

    public SetHeartbeatPeriod() {
    }

    public SetHeartbeatPeriod(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public int getType() {
        return 1026;
    }

    public String myToString() {
        return "\theartbeatInterval = " + heartbeatInterval + "\n";
    }
}
