/*
 * Stores the language selection from a SetLanguageSelect instruction in the test state; nothing is
 * logged and the session results are not touched.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetLanguageSelect;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;

public class SetLanguageSelectCommand extends TestStateProcessCommand
{
	private static final long serialVersionUID = -503654749194998064L;

	public SetLanguageSelectCommand(SetLanguageSelect instruction,
			DataBundleIF dataBundle, TestStateProcess testStateProcess) {
		super(instruction, dataBundle, testStateProcess);
	}

	@Override
	protected void commandSpecificExecute() 
	{
		SetLanguageSelect inst = (SetLanguageSelect)getInstruction();
		// The value is passed through without checks to the test state's setter.
		getTestStateProcess().getTestState().setLanguageSelection(inst.getLanguageSelection());		
	}

}
