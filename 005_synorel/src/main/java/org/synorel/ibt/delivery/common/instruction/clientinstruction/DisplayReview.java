/*
 * Carries client instruction type 1032, which has no fields of its own. It reports log event codes
 * 9 and 10 and prints only the Displayable base state.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public class DisplayReview extends Displayable implements LogEventInstruction {

    private static final long serialVersionUID = 5411979705487776063L;

    public DisplayReview() {
    }
    public int getType() {
        return 1032;
    }
    public int getStartedInstructionLogEvent() {
        return 9;
    }
    public int getFinishedInstructionLogEvent() {
        return 10;
    }
    /**
     * Returns an empty component id because the instruction refers to no single component.
     */
    public String getLogComponentID() {
        return "";
    }
    public String myToString() {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(super.myToString()).append("\n");
        return xmlBuffer.toString();
    }
    /**
     * Should this class be treated as a Log Event Instruction Implementation
     * of LogEventInstruction interface
     */
    public void setLogEventInstType() {
        this.setLogEventInst(true);
    }
}
