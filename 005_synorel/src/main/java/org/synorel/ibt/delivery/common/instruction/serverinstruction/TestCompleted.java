/*
 * Signals completion without data of its own. Its debug text is empty and its type code is
 * constant.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

public class TestCompleted extends SendImmediatelyServerInstruction {

    private static final long serialVersionUID = -1720374342529376896L;

    public int getType() {
        return 2008;
    }

    public String myServerInstructionToString() {
        return "";
    }
}
