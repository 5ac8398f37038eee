/*
 * Stores the IME selection from a SetIMESelect instruction in the test state, with no logging and
 * no change to the session results.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetIMESelect;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetIMESelectCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = -1193406666204292096L;

	public SetIMESelectCommand(SetIMESelect instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetIMESelect inst = (SetIMESelect)getInstruction();
		// The instruction's value, null included, is passed straight to the test state without
		// checks.
		getTestStateProcess().getTestState().setIMESelection(inst.getIMESelection());
	}

}
