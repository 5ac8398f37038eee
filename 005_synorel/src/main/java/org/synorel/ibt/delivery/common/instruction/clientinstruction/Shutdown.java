package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * Instructs the client to shut down, optionally showing the shutdown message to the candidate
 * and posting a server instruction first.
 */
public class Shutdown extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private String shutdownMessage;

    private boolean displayShutdownMessage;

    /** The server ended the session; the client sends no pending data before it stops. */
    private boolean serverInitiated;

    /** The administrator stopped the test. */
    private boolean aoInitiated;

    /** Seconds the message is shown for; 0 shows it until the candidate dismisses it. */
    private int timeShutdownMessageSeconds;

    private ServerInstruction callbackBeforeShutdown;

    private String substatus;

    public Shutdown() {
    }

    public Shutdown(String shutdownMessage, boolean displayShutdownMessage) {
        this(shutdownMessage, displayShutdownMessage, false, false);
    }

    public Shutdown(String shutdownMessage, boolean displayShutdownMessage, boolean serverInitiated,
            boolean aoInitiated) {
        this.shutdownMessage = shutdownMessage;
        this.displayShutdownMessage = displayShutdownMessage;
        this.serverInitiated = serverInitiated;
        this.aoInitiated = aoInitiated;
    }

    public String getShutdownMessage() {
        return shutdownMessage;
    }

    public boolean isDisplayShutdownMessage() {
        return displayShutdownMessage;
    }

    public void setDisplayShutdownMessage(boolean displayShutdownMessage) {
        this.displayShutdownMessage = displayShutdownMessage;
    }

    public boolean isServerInitiated() {
        return serverInitiated;
    }

    public boolean isAoInitiated() {
        return aoInitiated;
    }

    public int getTimeShutdownMessageSeconds() {
        return timeShutdownMessageSeconds;
    }

    public ServerInstruction getCallbackBeforeShutdown() {
        return callbackBeforeShutdown;
    }

    public String getSubstatus() {
        return substatus;
    }

    public void setSubstatus(String substatus) {
        this.substatus = substatus;
    }

    public int getType() {
        return 1023;
    }

    public String myToString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\tshutdownMessage = ").append(shutdownMessage).append("\n");
        sb.append("\tdisplayShutdownMessage = ").append(displayShutdownMessage).append("\n");
        sb.append("\tserverInitiated = ").append(serverInitiated).append("\n");
        sb.append("\taoInitiated = ").append(aoInitiated).append("\n");
        sb.append("\ttimeShutdownMessageSeconds = ").append(timeShutdownMessageSeconds).append("\n");
        sb.append("\tsubstatus = ").append(substatus).append("\n");
        return sb.toString();
    }

    public void setTimeShutdownMessageSeconds(int timeShutdownMessageSeconds) {
        this.timeShutdownMessageSeconds = timeShutdownMessageSeconds;
    }

    public void setCallbackBeforeShutdown(ServerInstruction callbackBeforeShutdown) {
        this.callbackBeforeShutdown = callbackBeforeShutdown;
    }
}
