/*
 * Copies the display state carried by a SetDisplayState instruction into the test state held by
 * the test state process; nothing is logged and the session results are not touched.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDisplayState;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetDisplayStateCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = 6875142196797513157L;

	public SetDisplayStateCommand(SetDisplayState instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) 
	{
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetDisplayState setDisplayStateInst = (SetDisplayState)getInstruction();
		// The value is handed to the test state's setter as given, without any check here.
		getTestStateProcess().getTestState().setDisplayState(setDisplayStateInst.getDisplayState());
	}
}
