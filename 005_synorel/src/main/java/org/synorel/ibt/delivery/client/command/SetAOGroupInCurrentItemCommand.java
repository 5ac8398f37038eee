/*
 * Records the admin override group index from the instruction on the item that is current when the
 * command runs, then moves on to and executes the next instruction.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;

public class SetAOGroupInCurrentItemCommand extends ClientCommand {

	public SetAOGroupInCurrentItemCommand(SetAOGroupInCurrentItem instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		TestStateNavigator.moveNextAndExecute();
	}

	protected void commandSpecificExecute() throws Exception {
		SetAOGroupInCurrentItem instr = (SetAOGroupInCurrentItem) getInstruction();
		// The item is looked up at run time, so the index lands on whichever item the state
		// pointer is on now.
		AppCentral.getTestState().getCurrentItem().setAdminOverrideGroupIndex(instr.getAoGroupIndex());		
	}

}
