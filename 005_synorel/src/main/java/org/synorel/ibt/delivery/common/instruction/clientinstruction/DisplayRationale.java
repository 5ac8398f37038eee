package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the rationale of the current item.
 */
public class DisplayRationale extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public DisplayRationale() {
    }

    public int getType() {
        return 1085;
    }

    public String myToString() {
        return "";
    }
}
