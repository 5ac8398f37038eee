/*
 * Command that cancels every active timer except those the instruction excludes, removing each one
 * from both the global timer and the test state. It then also removes the item timer from the
 * global timer and moves the navigator on.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.GlobalTimer;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelAllTimers;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CancelAllTimersCommand extends ClientCommand {
	
  private static final Logger logger = LoggerFactory.getLogger(CancelAllTimersCommand.class);
	
	/**
	 * Timer ids taken from the instruction when the command is built; matching is by exact id
	 * through contains.
	 */
	private ArrayList<String> excludedTimers;

	public CancelAllTimersCommand(final CancelAllTimers cancelAllTimers) {
		super(cancelAllTimers);
		this.excludedTimers = cancelAllTimers.getExcludedTimers();
	}

	@Override
    protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception {
	  logger.info("Cancelling all timers");
		final GlobalTimer gt = AppCentral.getGlobalTimer();
		// Example: with active timers A and B and B excluded, A leaves both the global timer and
		// the test state, and B stays in both. ITEM_TIMER is removed from the global timer even if
		// it is listed as excluded.
		for(ClientTimerData timer : AppCentral.getTestState().getActiveTimers()) {
			if(excludedTimers.contains(timer.getTimerId())){
			  logger.info("Excluding timer:  {}",timer.getTimerId());
				continue;
			}
      logger.info("Cancelling timer: {}", timer.getTimerId());
			gt.remove(timer.getTimerId());
			AppCentral.getTestState().removeActiveTimer(timer.getTimerId());
      logger.debug("Timer:  {} ,removed from GlobalTimer and from test state", timer.getTimerId());
		}
		// the item timer is always removed as well
		gt.remove("ITEM_TIMER");
    }

}
