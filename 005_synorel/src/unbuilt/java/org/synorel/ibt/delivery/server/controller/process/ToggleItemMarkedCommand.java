package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

/**
 * ToggleItemMarkedCommand is the command implementation for
 * ToggleItemMarked.
 */
public class ToggleItemMarkedCommand extends TestStateProcessCommand {

	private static final long serialVersionUID = -443852401879436142L;

	/**
	 * Constructor required by the factory.
	 * @param instruction The instruction that is driving this command.
	 * @param paramData The parameter object of this command.
	 * @param process The test state process to execute this command.
	 */
	public ToggleItemMarkedCommand(
			ToggleItemMarked instruction,
			DataBundleIF paramData, 
			TestStateProcess process) {
		super(instruction, paramData, process);
	}

	/**
	 * Toggle the marked flag at the item level.
	 */
	@Override
	protected void commandSpecificExecute() {
		// Calling this twice restores the original marked state. Duplicate delivery of the
		// instruction therefore cancels itself out rather than being harmless.
		getTestStateProcess().getTestState().getCurrentItem().toggleMarked();
	}

}
