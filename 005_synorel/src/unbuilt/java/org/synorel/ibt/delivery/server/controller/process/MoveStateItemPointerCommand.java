/*
 * Moves the test state pointer to the item index and instruction index that a MoveStateItemPointer
 * carries. Synchronization, the pointer move and end-event logging run in that order.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * MoveStateItemPointerCommand move item pointer
 */
public class MoveStateItemPointerCommand extends TestStateProcessCommand {

    private static final long serialVersionUID = 7859272193502935177L;

    public MoveStateItemPointerCommand(MoveStateItemPointer instruction,
            DataBundleIF data, TestStateProcess testStateProcess) {
        super(instruction, data, testStateProcess);
    }

    /**
     * Move instruction pointer position to itemIndex.
     * Execute processTestStateSynchronization operation.
     */
    @Override
    protected void commandSpecificExecute() {
        int itemIndex = ((MoveStateItemPointer) getInstruction()).getItemIndex();
        int instructionIndex = ((MoveStateItemPointer) getInstruction()).getInstructionIndex();
        // The target instruction is looked up before the move. It is reused both for
        // synchronization and for the Displayable flag passed to logEndEvent.
        ClientInstruction endInstruction = getTestStateProcess().getTestState().getItem(itemIndex).getInstruction(instructionIndex);
        getTestStateProcess().processTestStateSynchronization(endInstruction, getInstruction());
        // Moving after synchronization lets processTestStateSynchronization see the pointer at its
        // previous position.
        getTestStateProcess().getTestState().moveStatePointer(itemIndex, instructionIndex);
        getTestStateProcess().logEndEvent(endInstruction instanceof Displayable, getInstruction());
    }

}
