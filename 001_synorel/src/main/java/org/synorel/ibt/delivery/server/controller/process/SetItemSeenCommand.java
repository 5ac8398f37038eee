/*
 * Sets the seen flag of the test state's current item to the value carried by a SetItemSeen
 * instruction.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetItemSeenCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = -5487307975030694722L;

	public SetItemSeenCommand(SetItemSeen instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		Item currItem = getTestStateProcess().getTestState().getCurrentItem();
		// The flag is copied as given, so an instruction can also mark the item as not seen; a
		// current item must exist when this runs.
		currItem.setSeen(((SetItemSeen)getInstruction()).isItemSeen());
	}
}
