package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to pause.
 */
public class PauseClient extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public PauseClient() {
    }

    public int getType() {
        return 1024;
    }

    public String myToString() {
        return "";
    }
}
