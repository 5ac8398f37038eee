/*
 * Copies the item state from a SetItemState instruction onto the test state's current item, in
 * both its plain and string forms.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemState;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetItemStateCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 8631632476283855299L;

	public SetItemStateCommand(SetItemState instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetItemState inst = (SetItemState)getInstruction();
		// Each setter fetches the current item again. The two values are set one after the other
		// and are not checked against each other.
		getTestStateProcess().getTestState().getCurrentItem().setItemState(inst.getItemState());
		getTestStateProcess().getTestState().getCurrentItem().setItemStateStr(inst.getItemStateStr());
	}
}
