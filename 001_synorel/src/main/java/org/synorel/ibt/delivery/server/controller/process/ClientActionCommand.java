/*
 * Applies a client toolbar or dialog action to the running test. It records the action text with
 * the instruction's timestamp as the last action, then chooses one effect by matching that text. A
 * matching action closes the open start event by logging the end event. A don't-record-answer
 * action clears the current item's response. A failed microphone check sets a substatus, and an
 * expired session seat time sets registration status 52.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class ClientActionCommand extends TestStateProcessCommand{

	private static final long serialVersionUID = 8428143892019309272L;

	public ClientActionCommand(final ClientAction instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {

		final ClientAction lastActionInst = (ClientAction) getInstruction();
		final String lastAction = lastActionInst.getAction();
		getTestStateProcess().setLastAction(lastAction, lastActionInst.getTimestamp());
		final LogData startLogEvent = getTestStateProcess().getStartLogEvent();
		// Each pair ties a start event type code to an action text that closes it. For example, an
		// open event of type "8" is closed by the message return button, "Information is Correct"
		// or "Stop the Break". A null start event skips to the later branches.
		if(startLogEvent != null && ((startLogEvent.getEventType().equals("2") && lastAction.equals(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS.getText())) ||
				(startLogEvent.getEventType().equals("8") && lastAction.equals(ToolbarButton.MSG_BUTTON_RETURN_TO_WHERE_I_WAS.getText())) ||
				(startLogEvent.getEventType().equals("5") && lastAction.equals(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS.getText())) ||
				(startLogEvent.getEventType().equals("4") && lastAction.equals("Stop the Unscheduled Break")) ||
				(startLogEvent.getEventType().equals("8") && lastAction.equals("Information is Correct")) ||
				(startLogEvent.getEventType().equals("8") && lastAction.equals("Stop the Break")) ||
				(startLogEvent.getEventType().equals("3") && lastAction.equals("Stop the Break")) ||
				(startLogEvent.getEventType().equals("7") && lastAction.equals(ToolbarButton.GIS_DISMISS.getText())))) {

			getTestStateProcess().logEndEvent(true, getInstruction());
		}
		else if(lastAction.equals(ToolbarButton.MSG_BUTTON_DONT_RECORD_ANSWER.getText())){
			getTestStateProcess().getTestState().getCurrentItem().setResponse(null);
		}
		else if (lastAction.equals("Quit Test - Microphone Check Failed")){
			getTestStateProcess().getCandidateManager().setSubstatusOnBeanTimeout("Microphone Check Failed");
		}else if(lastAction.equals("Session Seat Time Expired")){
			//this sets the status on quit test due to session seat expiry
			getTestStateProcess().getCandidateManager().getRegistrationProcess().setStatus(52, "Session Seat Time Expired");
		}
	}
}
