/*
 * Reads the start and end of the item range, the instruction type code and the enabled flag from
 * an EnableInstructionType. It hands them unchanged to the test state's enableInstructionType. No
 * checking is done here, so range order and bounds are left to the test state.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * Enables or disables every instruction of the given type for items in the start to end range of
 * the test state.
 */
public class EnableInstructionTypeCommand extends TestStateProcessCommand {

	private static final long serialVersionUID = 6445433162061861634L;

	public EnableInstructionTypeCommand(final EnableInstructionType instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {

		final EnableInstructionType enableInstType = (EnableInstructionType) getInstruction();
		final int startItem = enableInstType.getStartRange();
		final int endItem = enableInstType.getEndRange();
		final int instType = enableInstType.getInstructionType();
		final boolean isEnabled = enableInstType.isEnabledAction();
		getTestStateProcess().getTestState().enableInstructionType(startItem, endItem, instType, isEnabled);

	}

}
