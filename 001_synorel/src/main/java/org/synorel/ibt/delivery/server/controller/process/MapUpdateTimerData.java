package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.common.state.TestStateException;
import org.synorel.ibt.delivery.server.common.instruction.SaveRemainingTime;

/**
 * MapUpdateTimerData maps the UpdateTimerData instruction to SaveRemainingTime
 * instruction if the timer id is active. Otherwise it returns null instead of
 * throwing an exception.
 */
public class MapUpdateTimerData extends MapInstructionBase {

    /**
     * Serializable interface version number.
     */
    private static final long serialVersionUID = -3924858796765611931L;

    /**
     * Map UpdateTimerData constructor.
     * 
     * @param testStateProcess the TestStateProcess object
     */
    public MapUpdateTimerData(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }

    /**
     * buildMapInstruction maps UpdateTimerData instruction a SaveRemainingTime
     * server instruction if the timer id is in the TestState. If timer id is
     * not found in TestState, it returns null.
     * 
     * @param inst UpdateTimerData server instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        // Retrieve timer data
        try {
            // Get timer id
            String timerId = ((UpdateTimerData) inst).getTimerId();

            // findActiveTimer throws TestStateException for an id not in the active list. The
            // catch below turns that into a null result, so callers must accept null.
            ClientTimerData timerData = getTestStateProcess().getTestState()
                    .findActiveTimer(timerId);

            // Unlike MapTimerExpired, the timer is not removed here; it stays active after its
            // remaining time is saved.
            SaveRemainingTime saveTimeInst = new SaveRemainingTime(timerData);
            // Keeps the timestamp of the incoming UpdateTimerData.
            saveTimeInst.setTimestamp(inst.getTimestamp());

            return saveTimeInst;

        } catch (TestStateException e) {
            // The timer id is not in the list, suppress the exception by
            // returning null
            return null;
        }
    }
}
