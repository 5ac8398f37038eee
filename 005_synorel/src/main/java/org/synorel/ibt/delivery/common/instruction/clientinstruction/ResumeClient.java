package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to resume after a pause.
 */
public class ResumeClient extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public ResumeClient() {
    }

    public int getType() {
        return 1025;
    }

    public String myToString() {
        return "";
    }
}
