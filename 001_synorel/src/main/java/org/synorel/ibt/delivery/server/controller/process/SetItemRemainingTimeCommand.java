/*
 * Updates the remaining time of the test state's current item from a SetItemRemainingTime
 * instruction.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemRemainingTime;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetItemRemainingTimeCommand extends TestStateProcessCommand 
{
	private static final long serialVersionUID = 8924722290086361417L;

	public SetItemRemainingTimeCommand(SetItemRemainingTime instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetItemRemainingTime setItemTimeInst = (SetItemRemainingTime)getInstruction();
		Item currItem = getTestStateProcess().getTestState().getCurrentItem();
		// The instruction's value is narrowed with an int cast before it is stored, and a current
		// item must exist when this runs.
		currItem.setTimeRemaining((int)setItemTimeInst.getTimeRemaining());
	}
}
