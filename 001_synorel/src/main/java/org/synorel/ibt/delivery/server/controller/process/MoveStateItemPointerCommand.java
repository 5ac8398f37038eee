package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Displayable;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * MoveStateItemPointerCommand moves the TestState item and instruction index of
 * TestState.
 */
public class MoveStateItemPointerCommand extends TestStateProcessCommand {

    /**
     * Serializable interface identifier.
     */
    private static final long serialVersionUID = 7859272193502935177L;

    /**
     * Move state item pointer constructor. It calls superclass constructor.
     * 
     * @param instruction MoveStateItemPointer instruction
     * @param dataBundle data bundle
     * @param testStateProcess the TestStateProcess object
     */
    public MoveStateItemPointerCommand(
            MoveStateItemPointer instruction, DataBundleIF dataBundle,
            TestStateProcess testStateProcess) {

        super(instruction, dataBundle, testStateProcess);
    }

    /**
     * commandSpecificExecute moves the current item and instruction pointer of
     * TestState. Current item and instruction index is the one that client can
     * access in the TestState to retrieve current client instruction.
     * 
     * <p>
     * The item/instruction index is a zero-based index value.
     * 
     * <p>
     * This code does *NOT* check whether or not the current item index and
     * instruction index are valid values. It does the following: (1) It gets
     * the item index from the server instruction (2) It gets the instruction
     * index from the server instruction (3) It retrieves the client
     * instruction (4) It moves the TestState instruction pointer (5) It
     * updates event log correspondingly
     */
    @Override
    protected void commandSpecificExecute() {

        // Retrieve item and instruction index from the server instruction.
        int itemIndex = ((MoveStateItemPointer) getInstruction())
                .getItemIndex();
        // Both indexes come from the instruction, unlike MoveStateInstructionPointerCommand, which
        // keeps the current item. This can jump to another item; both indexes are zero-based.
        int instIndex = ((MoveStateItemPointer) getInstruction())
                .getInstructionIndex();

        // Find the client instruction pointed by the current instruction
        // pointer
        ClientInstruction clientInst = getTestStateProcess().getTestState()
                .getItem(itemIndex).getInstruction(instIndex);

        // Order matters: synchronize with the target instruction first, then move the pointer,
        // then log the end event. Synchronization therefore sees the old pointer. The Displayable
        // flag comes from the instruction at the new position.
        getTestStateProcess().processTestStateSynchronization(clientInst,
                getInstruction());

        // Move the TestState item and instruction pointer to specified index.
        getTestStateProcess().getTestState().moveStatePointer(itemIndex,
                instIndex);

        // Log the end event, flagging whether the instruction is displayable.
        getTestStateProcess().logEndEvent(
                clientInst instanceof Displayable, getInstruction());
    }
}
