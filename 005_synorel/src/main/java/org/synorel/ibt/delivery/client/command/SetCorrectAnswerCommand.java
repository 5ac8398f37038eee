/*
 * Shows the current item's correct response in the item display in place of the candidate's, then
 * moves on to and executes the next instruction. It mirrors SetCandidateAnswerCommand: the same
 * visibility check on the two answer buttons, with opposite enabled states.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetCorrectAnswer;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ToolbarView;

@SuppressWarnings("serial")
public class SetCorrectAnswerCommand extends ClientCommand {

	public SetCorrectAnswerCommand(SetCorrectAnswer instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		Item i = AppCentral.getTestState().getCurrentItem();
		AppCentral.getItemView().getItemDisplay().setResponse(i.getCorrectResponse());

		// If both the "View Correct Answer" and "View My Answer" buttons are visible,
		// enable "View My Answer" and disable "View Correct Answer".
		ToolbarView choke = AppCentral.getItemView().getToolbar();

		// If either button is hidden, neither enabled state is touched, so a toolbar showing only
		// one of them keeps its current setting.
		if (choke.isVisible(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER) && choke.isVisible(ToolbarButton.TOOL_VIEW_MY_ANSWER)) {
			choke.setEnabled(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER, false);
			choke.setEnabled(ToolbarButton.TOOL_VIEW_MY_ANSWER, true);
		}
	}

}
