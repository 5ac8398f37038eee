package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the correct answer of the current item.
 */
public class SetCorrectAnswer extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public SetCorrectAnswer() {
    }

    public int getType() {
        return 1072;
    }

    public String myToString() {
        return "";
    }
}
