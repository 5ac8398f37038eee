package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to reset the user interface of the current item without redisplaying it.
 */
public class ResetCurrentItemUI extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public ResetCurrentItemUI() {
    }

    public int getType() {
        return 1055;
    }

    public String myToString() {
        return "";
    }
}
