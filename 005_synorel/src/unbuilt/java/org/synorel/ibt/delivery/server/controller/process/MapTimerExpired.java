package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.instruction.TimeExpiredServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MapTimerExpired is a Handle TestStateMap that processes TimerExpired
 *
 */
public class MapTimerExpired extends MapInstructionBase {

    private static final Logger logger = LoggerFactory.getLogger(MapTimerExpired.class);

    private static final long serialVersionUID = -2660999709760255303L;

    public MapTimerExpired(TestStateProcess testStateProcess) {
        super(testStateProcess);
    }


    /**
     * Map instruction
     * @param instruction the instruction to be mapped
     * @return the mapped instruction
     */
    @Override
    public ServerInstruction buildMapInstruction(ServerInstruction instruction) {
        TimerExpired te = (TimerExpired)instruction;
        // timer type 10 maps to TimeExpiredServer without timer data
        if (te.getTimerType() == 10) {
            TimeExpiredServer timeExpired = new TimeExpiredServer(null);
            timeExpired.setTimestamp(instruction.getTimestamp());
            return timeExpired;
        // timer type 9 is never mapped
        } else if (te.getTimerType() != 9) {
            if (getTestStateProcess().isActiveTimer(te.getTimerType())) {
                //remove the timer from active timers list
                ClientTimerData timerData = getTestStateProcess().getTestState().findActiveTimer(te.getTimerID());
                getTestStateProcess().getTestState().removeActiveTimer(te.getTimerID());
                // This assumes the lookup found the timer; a null result throws here.
                logger.debug("Timer (" + te.getTimerID() + ", type = " + timerData.getType() + ") is removed from TestState");
                TimeExpiredServer timeExpired = new TimeExpiredServer(timerData);
                timeExpired.setTimestamp(instruction.getTimestamp());
                return timeExpired;
            }
        }
        return null;
    }
}
