/*
 * Enables or disables only the test state's current item, using the flag from an EnableItem
 * instruction. No item range is taken, so whichever item is current when the command runs is the
 * one changed.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class EnableItemCommand extends TestStateProcessCommand{

	private static final long serialVersionUID = -5451597920747622710L;

	public EnableItemCommand(final EnableItem instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() {
		final Item currItem = getTestStateProcess().getTestState().getCurrentItem();
		currItem.setEnabled(((EnableItem)getInstruction()).isEnabledAction());
	}

}
