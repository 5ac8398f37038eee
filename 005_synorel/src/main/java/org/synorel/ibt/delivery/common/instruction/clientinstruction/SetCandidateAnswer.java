package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the candidate's own answer of the current item again.
 */
public class SetCandidateAnswer extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    public SetCandidateAnswer() {
    }

    public int getType() {
        return 1073;
    }

    public String myToString() {
        return "";
    }
}
