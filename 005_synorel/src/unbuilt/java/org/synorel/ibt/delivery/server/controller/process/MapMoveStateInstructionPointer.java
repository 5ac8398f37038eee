/*
 * Maps a MoveStateInstructionPointer within the current item to a TestStateGoto, or to null when
 * no goto is built. The item index comes from the test state's current item and the instruction
 * index from the message. The client instruction at that position supplies the goto target.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Indexical;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;

/**
 * MapMoveStateInstructionPointer is Handle TestStateMap that processes move instruction
 * pointer when client sends.
 */
public class MapMoveStateInstructionPointer extends MapInstructionBase {
    private static final long serialVersionUID = -4320991013331822769L;

    public MapMoveStateInstructionPointer(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        MoveStateInstructionPointer msip = (MoveStateInstructionPointer) instruction;
        TestState testState = getTestStateProcess().getTestState();
        int itemIndex = testState.getCurrentItemIndex();
        int instructionIndex = msip.getInstructionIndex();
        ClientInstruction ci = testState.getItem(itemIndex).getInstruction(instructionIndex);
        // An item index of -200 maps to null. For any other index, isCompNeedToProcessed on the
        // process decides whether a goto is built or null is returned.
        if (itemIndex != -200) {
            if (getTestStateProcess().isCompNeedToProcessed(itemIndex, instructionIndex)) {
                // The looked-up instruction must implement Indexical, else the cast throws
                // ClassCastException. Its own index, not instructionIndex, becomes the goto
                // target.
                TestStateGoto tsg = new TestStateGoto(((Indexical) ci).getIndex(),
                        getTestStateProcess().getLastAction(),
                        getTestStateProcess().getLastActionTimestamp(),
                        getTestStateProcess().getTerminationCode());
                tsg.setTimestamp(instruction.getTimestamp());
                // The pending termination code was copied into the goto above and is now cleared
                // on the process, so it is handed on only once.
                getTestStateProcess().setTerminationCode(null);
                return tsg;
            }
            return null;
        } else {
            return null;
        }
    }
}
