/*
 * Starts an unscheduled break. It alerts the admin client that the break has started and that the
 * candidate is on break, marks the global timer as in break time, blocks test-mode moves, and then
 * shows the break message through the inherited message display.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayUnscheduledBreak;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayUnscheduledBreakCommand extends DisplayMessageCommand {

	private static final Logger logger = LoggerFactory.getLogger(DisplayUnscheduledBreakCommand.class);
	public DisplayUnscheduledBreakCommand(DisplayUnscheduledBreak instruction) {
		super(instruction);
	}

	@Override
	protected void commandSpecificExecute() throws Exception {
		// Notify admin client about USB with start signal
		AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.START_USB);
		// Notify admin client to change status of candidate on break
		AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.CANDIDATE_ON_BREAK);

		logger.debug("Notifying global timer about starting of unscheduled break");
		AppCentral.getGlobalTimer().setBreakTime(true);
                // Moves stay blocked with this reason from here on, and the block is set before
                // the message appears. Nothing in this command lifts it.
                TestStateNavigator.blockTestModeMove("Unscheduled break in progress");
		super.commandSpecificExecute();
	}
}
