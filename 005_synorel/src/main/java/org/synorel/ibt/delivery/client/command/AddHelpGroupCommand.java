/*
 * Command that adds the help group carried by its instruction to the test state, then moves the
 * navigator on and executes the next step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddHelpGroup;

public class AddHelpGroupCommand extends ClientCommand{
	
	public AddHelpGroupCommand(final AddHelpGroup addHelpGroup){
		super(addHelpGroup);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		// The cast depends on the constructor argument being an AddHelpGroup.
		final AddHelpGroup addHelpGroup = (AddHelpGroup)getInstruction();
		AppCentral.getTestState().addHelpGroup(addHelpGroup.getHelpGroup());
    }

}
