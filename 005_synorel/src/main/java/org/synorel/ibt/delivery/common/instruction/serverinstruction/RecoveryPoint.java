package org.synorel.ibt.delivery.common.instruction.serverinstruction;

/**
 * Field-less instruction with type code 2031.
 */
public class RecoveryPoint extends ServerInstructionBase {
    private static final long serialVersionUID = 8733842360977285759L;

    @Override
    public int getType() {
        return 2031;
    }
    
    @Override
    public String myServerInstructionToString() {
        return "";
    }


    /** Whether the server recovers by processing (rather than by the client's position alone). */
    private boolean process;
    /** The position the test resumes at, and the termination code recorded there. */
    private int itemIndex;
    private int instIndex;
    private String terminationCode;

    public RecoveryPoint() {
    }

    public RecoveryPoint(boolean process) {
        this.process = process;
    }

    public boolean isProcess() {
        return process;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getInstIndex() {
        return instIndex;
    }

    public void setInstIndex(int instIndex) {
        this.instIndex = instIndex;
    }

    public String getTerminationCode() {
        return terminationCode;
    }

    public void setTerminationCode(String terminationCode) {
        this.terminationCode = terminationCode;
    }
}
