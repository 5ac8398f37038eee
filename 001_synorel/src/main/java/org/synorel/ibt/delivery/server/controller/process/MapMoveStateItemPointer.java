/*
 * Turns a move of the item pointer into a TestStateGoto aimed at the component referenced by the
 * instruction at the given item and instruction indices. Both indices come from the
 * MoveStateItemPointer itself, and the referenced client instruction supplies the target through
 * Indexical. Filtered moves return null. Accepted ones carry the last action, its timestamp and
 * the pending termination code, which is then cleared on the process.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Indexical;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;

/**
 * This class maps the MoveStateItemPointer instruction
 */
public class MapMoveStateItemPointer extends MapInstructionBase {
    private static final long serialVersionUID = -7659749548377615176L;

    public MapMoveStateItemPointer(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        ClientInstruction clientInst;
        MoveStateItemPointer moveItemInst = (MoveStateItemPointer) inst;
        // Both indices are taken from the instruction, so the target does not depend on the test
        // state's current item.
        int itemIndex = moveItemInst.getItemIndex();
        int instIndex = moveItemInst.getInstructionIndex();
        // The stored instruction must implement Indexical for the cast further down to succeed.
        clientInst = getTestStateProcess().getTestState().getItem(itemIndex).getInstruction(instIndex);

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
        // When no termination code was pending, the goto carries null.
        return gotoInst;
    }

}
