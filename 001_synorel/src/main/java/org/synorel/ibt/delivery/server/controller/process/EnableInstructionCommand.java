/*
 * Enables or disables one instruction, chosen by index, across the item range named in an
 * EnableInstruction. It passes the start and end range, instruction number and enabled flag
 * unchanged to the test state's enableInstruction, and does no range checking of its own.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class EnableInstructionCommand extends TestStateProcessCommand{

	private static final long serialVersionUID = -14587706677552528L;

	public EnableInstructionCommand(final EnableInstruction instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {

		final EnableInstruction enableInst = (EnableInstruction) getInstruction();
		final int startItem = enableInst.getStartRange();
		final int endItem = enableInst.getEndRange();
		final int instIndex = enableInst.getInstructionNum();
		final boolean isEnabled = enableInst.isEnabledAction();
		getTestStateProcess().getTestState().enableInstruction(startItem, endItem, instIndex, isEnabled);

	}

}
