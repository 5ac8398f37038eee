/*
 * Runs a timer whose recovery save also reports to the server: after the base class stores the
 * remaining seconds, it queues an UpdateTimerData instruction with the timer id and remaining
 * seconds. If no state synchronizer is available, it only saves locally.
 */
package org.synorel.ibt.delivery.client.state;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.state.ClientTimerData;

public final class TestTimerWorker extends TimerWorker {

    public TestTimerWorker(ClientTimerData clientTimerData) {
        super(clientTimerData);
    }

    /**
     * Stores the remaining time and sends the timer state to the server
     * 
     */
    @Override
    void saveRecovery() {
        super.saveRecovery();
        if (AppCentral.getTestStateSynchronizer() != null) {
            // The pause flag sent is true only for a popup pause, so a timer paused just for a
            // transition is reported as running.
            AppCentral.getTestStateSynchronizer().addServerInstruction(
                new UpdateTimerData(getClientTimerData().getTimerId(),
                    getClientTimerData().getRemainingTime(),
                    (isPaused() && !isPausedForTransition())));
        }
    }
}
