package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayCalculator;

/**
 * Handles a DisplayCalculator instruction; this command does nothing
 */
public class DisplayCalculatorCommand extends ClientCommand {

    public DisplayCalculatorCommand(DisplayCalculator instruction) {
        super(instruction);
    }

    /**
     * Doesn't move to a new item, so don't use the standard final move
     */
    @Override
    protected void doFinalMove() {
    }

    /**
     * Intentionally empty; the instruction has no effect on the client.
     */
    protected void commandSpecificExecute() {
        return;
    }

}
