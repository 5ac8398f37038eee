package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * MoveStateInstructionPointerCommand updates the current TestState instruction
 * index of the item specified by current item index.
 */
public class MoveStateInstructionPointerCommand extends
        TestStateProcessCommand {

    /**
     * Serializable interface identifier.
     */
    private static final long serialVersionUID = -5203038991928542521L;

    /**
     * MoveStateInstructionPointerCommand constructor. It calls superclass
     * constructor.
     * 
     * @param instruction MoveStateInstructionPointer server instruction
     * @param dataBundle data bundle
     * @param testStateProcess the TestStateProcess object
     */
    public MoveStateInstructionPointerCommand(
            MoveStateInstructionPointer instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {

        super(instruction, dataBundle, testStateProcess);
    }

    /**
     * commandSpecificExecute moves the TestState instruction pointer of the
     * current item. This code does *NOT* check whether or not the current item
     * index and instruction index are valid values. The TestState instruction
     * index is the zero-based index value.
     */
    @Override
    protected void commandSpecificExecute() {
        // Retrieve current item index from TestState
        int itemIndex = getTestStateProcess().getTestState()
                .getCurrentItemIndex();

        // Retrieve the instruction index instruction from message.
        int instIndex = ((MoveStateInstructionPointer) getInstruction())
                .getInstructionIndex();

        // Find the client instruction pointed by the current instruction
        // pointer
        ClientInstruction clientInst = getTestStateProcess().getTestState()
                .getItem(itemIndex).getInstruction(instIndex);

        // The item index comes from TestState, so this only moves within the current item.
        // Synchronization runs before moveStatePointer, so it sees the pointer at its old
        // position. Indexes are not range-checked; getItem and getInstruction see them before any
        // pointer change.
        getTestStateProcess().processTestStateSynchronization(clientInst,
                getInstruction());

        // Move the TestState instruction pointer to specified instruction index
        // of the current item.
        getTestStateProcess().getTestState().moveStatePointer(itemIndex,
                instIndex);

        // Log the end event, flagging whether the instruction is displayable.
        getTestStateProcess().logEndEvent(
                clientInst instanceof Displayable, getInstruction());
    }
}
