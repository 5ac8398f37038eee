package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MapTimerExpired maps the TimerExpired instruction to TimeExpiredServer
 * instruction with timer data. If timer type is 10, it creates a
 * TimeExpiredServer instruction with null. If timer type is 9, it returns
 * null. For other active timers, it retrieves the timer data using timer id
 * and removes the expired timer from TestState.
 */
public class MapTimerExpired extends MapInstructionBase {

    /**
     * Logger object.
     */
    private static final Logger Log = LoggerFactory
            .getLogger(MapTimerExpired.class);

    /**
     * Serializable interface version number.
     */
    private static final long serialVersionUID = -2660999709760255303L;

    /**
     * Map timer expired constructor.
     * 
     * @param testStateProcess the TestStateProcess object
     */
    public MapTimerExpired(TestStateProcess testStateProcess) {
        // The instruction passed here is expected to be a TimerExpired; buildMapInstruction casts
        // it without checking.
        super(testStateProcess);
    }

    /**
     * buildMapInstruction maps TimerExpired to TimeExpiredServer instruction.
     * It returns the TimeExpiredServer instruction with timer data.
     * 
     * @param inst TimerExpired server instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction inst) {
        // Get timer id
        TimerExpired timerExpInst = (TimerExpired) inst;

        // The score-report timer is handled before any active-timer lookup, so it maps even if it
        // is not in the TestState active list, and it carries no timer data.
        if (timerExpInst.getTimerType() == ClientTimerData.SCORE_REPORT_TIMER) {
            // Timer type 10 needs no timer data.
            TimeExpiredServer timeExpInst = new TimeExpiredServer(null);
            // The mapped instruction keeps the timestamp of the incoming TimerExpired, not its own
            // creation time.
            timeExpInst.setTimestamp(inst.getTimestamp());
            return timeExpInst;

        } else if (timerExpInst.getTimerType() != ClientTimerData.CLIENT_ITEM_TIMER
                && getTestStateProcess().isActiveTimer(
                        timerExpInst.getTimerType())) {
            // Retrieve timer data
            ClientTimerData timerData = getTestStateProcess().getTestState()
                    .findActiveTimer(timerExpInst.getTimerID());

            // Remove timer from ActiveTimerList of TestState
            getTestStateProcess().getTestState().removeActiveTimer(
                    timerExpInst.getTimerID());

            // timerData was read before the timer was removed, so it is still available for this
            // log line and for the returned instruction.
            Log.debug("Timer (" + timerExpInst.getTimerID() + ", type = "
                    + timerData.getType() + ") is removed from TestState");

            // Create TimeExpiredServer instruction
            TimeExpiredServer timeExpInst = new TimeExpiredServer(timerData);
            // Same rule as the score-report branch: reuse the incoming timestamp.
            timeExpInst.setTimestamp(inst.getTimestamp());
            return timeExpInst;
        }

        // Timer type 9 or inactive timer: nothing to map.
        return null;
    }
}
