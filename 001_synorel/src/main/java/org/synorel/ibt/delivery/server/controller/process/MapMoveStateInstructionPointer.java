/*
 * Turns a move of the instruction pointer within the current item into a TestStateGoto aimed at
 * the component that instruction refers to. The item index comes from the test state's current
 * item and the instruction index from the move instruction. The referenced client instruction is
 * fetched before filtering. Filtered moves return null. Accepted ones carry the last action, its
 * timestamp and the pending termination code, which is then cleared on the process, as in
 * MapGotoComponent.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Indexical;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;

/**
 * This class maps the MoveStateInstructionPointer instruction
 */
public class MapMoveStateInstructionPointer extends MapInstructionBase {
    private static final long serialVersionUID = -4320991013331822769L;

    public MapMoveStateInstructionPointer(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        ClientInstruction clientInst;
        MoveStateInstructionPointer moveInst = (MoveStateInstructionPointer) inst;
        TestState testState = getTestStateProcess().getTestState();
        // Unlike MapMoveStateItemPointer, the item is taken from where the test state currently
        // points, not from the instruction.
        int itemIndex = testState.getCurrentItemIndex();
        int instIndex = moveInst.getInstructionIndex();
        // The instruction stored at this position must implement Indexical, because its index
        // becomes the goto target below.
        clientInst = testState.getItem(itemIndex).getInstruction(instIndex);

        // Ignore the -200 item index and components that need no processing
        if (itemIndex == -200 ||
                !getTestStateProcess().isCompNeedToProcessed(itemIndex, instIndex)) {
            return null;
        }

        // Save goto instruction
        TestStateGoto gotoInst = new TestStateGoto(((Indexical) clientInst).getIndex(),
                                               getTestStateProcess().getLastAction(),
                                               getTestStateProcess().getLastActionTimestamp(),
                                               getTestStateProcess().getTerminationCode());
        // Keeps the move instruction's timestamp rather than the time the goto was built.
        gotoInst.setTimestamp(inst.getTimestamp());
        // Reset termination code
        getTestStateProcess().setTerminationCode(null);
        // The termination code was cleared above, so it travels with this goto only once.
        return gotoInst;
    }
}
