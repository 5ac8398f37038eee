package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.TestStateException;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;

/**
 * MapUpdateTimerData is Handle TestStateMap that processes the fact the timerId
 * from the update client timer data.
 */
public class MapUpdateTimerData extends MapInstructionBase {

    private static final long serialVersionUID = -3924858796765611931L;

    public MapUpdateTimerData(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        ServerInstruction saveRemainingTimeInstruction = null;
        // A failed lookup leaves the result null instead of letting the exception escape.
        try {
            String timerID = ((UpdateTimerData) instruction).getTimerId();
            ClientTimerData timerData = getTestStateProcess().getTestState().findActiveTimer(timerID);
            saveRemainingTimeInstruction = new SaveRemainingTime(timerData);
            // The result keeps the update instruction's timestamp.
            saveRemainingTimeInstruction.setTimestamp(instruction.getTimestamp());
        } catch (TestStateException e) { //NOPMD
            // timer lookup failed: nothing is mapped
        }

        // Null when the timer was not found.
        return saveRemainingTimeInstruction;
    }
}
