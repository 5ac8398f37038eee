package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructions that report a started and finished log event pair and the component they concern.
 */
public interface LogEventInstruction {
    public int getStartedInstructionLogEvent();
    public int getFinishedInstructionLogEvent();
    public String getLogComponentID();

    /**
     * Marks this instruction as a log event instruction.
     */
    public void setLogEventInstType();
}
