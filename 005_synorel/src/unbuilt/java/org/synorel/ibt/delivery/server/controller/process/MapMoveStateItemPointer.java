/*
 * Maps a MoveStateItemPointer to a TestStateGoto or to null. It follows the same steps as the
 * instruction-pointer mapping, except that the item index is taken from the message rather than
 * from the test state's current item.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Indexical;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;

/**
 * MapMoveStateItemPointer is Handle TestStateMap that processes move item
 * pointer when client sends.
 */
public class MapMoveStateItemPointer extends MapInstructionBase {
    private static final long serialVersionUID = -7659749548377615176L;

    public MapMoveStateItemPointer(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        MoveStateItemPointer msip = (MoveStateItemPointer) instruction;
        int itemIndex = msip.getItemIndex();
        int instructionIndex = msip.getInstructionIndex();
        ClientInstruction ci = getTestStateProcess().getTestState().getItem(itemIndex).getInstruction(instructionIndex);
        // An item index of -200 maps to null. Otherwise isCompNeedToProcessed decides between a
        // goto and null.
        if (itemIndex != -200) {
            if (getTestStateProcess().isCompNeedToProcessed(itemIndex, instructionIndex)) {
                // The target instruction must implement Indexical or the cast throws
                // ClassCastException. Its index, not instructionIndex, becomes the goto target.
                TestStateGoto tsg = new TestStateGoto(((Indexical) ci).getIndex(),
                        getTestStateProcess().getLastAction(),
                        getTestStateProcess().getLastActionTimestamp(),
                        getTestStateProcess().getTerminationCode());
                tsg.setTimestamp(instruction.getTimestamp());
                // The termination code is already captured in tsg, so clearing it here keeps it
                // from riding on a later goto.
                getTestStateProcess().setTerminationCode(null);
                return tsg;
            }
            return null;
        } else {
            return null;
        }
    }
}
