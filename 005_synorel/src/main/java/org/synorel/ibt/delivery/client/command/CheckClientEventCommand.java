/*
 * Command that checks, once per display instruction, whether the item display reports that
 * scrolling through the directions or the set leader was completed. If not, it fires the matching
 * client event through ClientEventExecuter and marks itself conditionally finished, which stops
 * doFinalMove from advancing the navigator. Otherwise it finishes normally and the next step runs.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.ClientEventExecuter;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.ClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CheckClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.util.command.CommandStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckClientEventCommand extends ClientCommand{
	
  private static final Logger logger = LoggerFactory.getLogger(CheckClientEventCommand.class);
	
	private CommandStatus finishedStatus;
	
	public CheckClientEventCommand(final CheckClientEvent clientEvent){
		super(clientEvent);
		// Defaults to a normal finish, so events other than the two checked ones, and instructions
		// already checked, advance the navigator.
		finishedStatus = CommandStatus.FINISHED_NORMAL;
	}
	
	@Override
    protected void doFinalMove(){
		// Only a normal finish advances; after a conditional finish the navigator is left where it
		// is.
		if(this.getFinishedStatus() == CommandStatus.FINISHED_NORMAL)
			TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		final CheckClientEvent clientEvent = (CheckClientEvent)getInstruction();
		if (clientEvent.getEventToCheck().equals(ClientEvent.MORE_DIRECTIONS)) {
			// Assumes the current instruction of the current item is a DisplayDir; the cast fails
			// otherwise.
			DisplayDir displayDir = (DisplayDir) AppCentral.getTestState().getCurrentItem().getInstruction(AppCentral.getTestState().getCurrentInstructionIndex());
			if (!displayDir.isScrollChecked()) {
				// The flag is set before the scroll test, so the check runs at most once per
				// instruction. A second pass skips straight to a normal finish, even if scrolling
				// is still incomplete.
				displayDir.setScrollChecked(true);
				if (!AppCentral.getItemView().getItemDisplay().isScrollCompleted()) {
          logger.debug("Complete directions were not viewed");
					finishedStatus = CommandStatus.FINISHED_CONDITIONAL;
					ClientEventExecuter.execute(ClientEvent.MORE_DIRECTIONS);
					return;
				}
			}
		} else if (clientEvent.getEventToCheck().equals(ClientEvent.SET_LEADER_NOT_SCROLLED)) {
			// Same pattern for the set leader, with the current instruction cast to
			// DisplaySetLeader.
			DisplaySetLeader displaySetLeader = (DisplaySetLeader) AppCentral.getTestState().getCurrentItem().getInstruction(AppCentral.getTestState().getCurrentInstructionIndex());
			if (!displaySetLeader.isSetLeaderScrollChecked()) {
				displaySetLeader.setSetLeaderScrollChecked(true);
				if (!AppCentral.getItemView().getItemDisplay().isScrollCompleted()) {
          logger.debug("Complete reading set leader was not viewed");
					finishedStatus = CommandStatus.FINISHED_CONDITIONAL;
					ClientEventExecuter.execute(ClientEvent.SET_LEADER_NOT_SCROLLED);
					return;
				}
			}
		}
    }
	
	protected CommandStatus getFinishedStatus(){
		return finishedStatus;
	}

}
