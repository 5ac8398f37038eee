/*
 * Moves the test state's instruction pointer within the current item to the index carried by a
 * MoveStateInstructionPointer. It synchronizes the test state first and logs the end event last.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * MoveStateInstructionPointerCommand change the state pointer position and some
 * other actions.
 */
public class MoveStateInstructionPointerCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = -5203038991928542521L;

    public MoveStateInstructionPointerCommand(MoveStateInstructionPointer instruction,
            DataBundleIF data, TestStateProcess testStateProcess) {
        super(instruction, data, testStateProcess);
    }

    /**
     * Move pointer to instruction index.
     */
    @Override
    protected void commandSpecificExecute() {
        int itemIndex = getTestStateProcess().getTestState().getCurrentItemIndex();
        int instructionIndex = ((MoveStateInstructionPointer) getInstruction()).getInstructionIndex();
        ClientInstruction endInstruction = getTestStateProcess().getTestState().getItem(itemIndex).getInstruction(instructionIndex);
        // Synchronization runs before moveStatePointer, so it sees the pointer still at its old
        // position while being given the target instruction.
        getTestStateProcess().processTestStateSynchronization(endInstruction, getInstruction());
        getTestStateProcess().getTestState().moveStatePointer(itemIndex, instructionIndex);
        // The end event is logged after the move. Its first argument is true only when the target
        // instruction is Displayable.
        getTestStateProcess().logEndEvent(endInstruction instanceof Displayable, getInstruction());
    }


}
