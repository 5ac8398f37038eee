/*
 * Command that adds the admin override group carried by its instruction to the shared test state,
 * then moves the test state navigator on and executes the next step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddAdminOverrideGroup;

public class AddAdminOverrideGroupCommand extends ClientCommand{
	
	public AddAdminOverrideGroupCommand(final AddAdminOverrideGroup addOverrideGroup){
		super(addOverrideGroup);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		// The cast relies on the constructor having received an AddAdminOverrideGroup.
		final AddAdminOverrideGroup addOverrideGroup = (AddAdminOverrideGroup)getInstruction();
		AppCentral.getTestState().addAdminOverrideGroup(addOverrideGroup.getAdminOverrideGroup());
    }

}
