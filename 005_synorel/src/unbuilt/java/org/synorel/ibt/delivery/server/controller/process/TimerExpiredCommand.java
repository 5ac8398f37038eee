/*
 * Records a timer-expiry event in the process's event log and sets a termination code chosen by
 * timer type, also zeroing the current item's remaining time for types 9 and 4.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Handle the expiry of a timer: log the event and set the termination code
 * according to the timer type.
 */
public class TimerExpiredCommand extends TestStateProcessCommand {

	private static final long serialVersionUID = 7621511593243204648L;


	public TimerExpiredCommand(
			TimerExpired instruction,
			DataBundleIF paramData,
			TestStateProcess process) {
		super(instruction, paramData, process);
	}

	/**
	 * Log the expiry and set the correct termination code based on the
	 * timer type.
	 */
	@Override
	protected void commandSpecificExecute() {


		// The last action is set before the log data is built, because the event action below is
		// read back from it.
		getTestStateProcess().setLastAction("Time Expired", 0L);
		TimerExpired timerExpired = (TimerExpired) getInstruction();
		LogData eventData =
				getTestStateProcess().createLogData(timerExpired);

		eventData.setCompId(timerExpired.getTimerID());
		eventData.setEventAction(
				getTestStateProcess().getLastAction());
		eventData.setEventType("97");
		eventData.setEventStatus("4");
		eventData.setCompDesc(
				"Time Expired; type = " + timerExpired.getTimerType());
		getTestStateProcess().getEventLog()
		.addEventLogQueue(eventData);

		// Type 9 sets "300" and type 4 sets "3", both after zeroing the item's time. Types 1 to 3
		// set "3" without touching item time, and any other type is only logged.
		if (timerExpired.getTimerType() == 9) {
			getTestStateProcess().getTestState().getCurrentItem()
			.setTimeRemaining(0);
			
			getTestStateProcess().setTerminationCode("300");
		} else if (timerExpired.getTimerType() == 4) {
			getTestStateProcess().getTestState().getCurrentItem()
					.setTimeRemaining(0);
			getTestStateProcess().setTerminationCode("3");
		} else if ((timerExpired.getTimerType() == 1)
				|| (timerExpired.getTimerType() == 2)
				|| (timerExpired.getTimerType() == 3)) {
			getTestStateProcess().setTerminationCode("3");
		}

	}

}
