/*
 * Command that adds the reference group carried by its instruction to the test state, then moves
 * the navigator on and executes the next step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReferenceGroup;

public class AddReferenceGroupCommand extends ClientCommand{
	
	public AddReferenceGroupCommand(final AddReferenceGroup addReferenceGroup){
		super(addReferenceGroup);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		// The cast assumes an AddReferenceGroup was passed to the constructor.
		final AddReferenceGroup addReferenceGroup = (AddReferenceGroup)getInstruction();
		AppCentral.getTestState().addReferenceGroup(addReferenceGroup.getReferenceGroup());
    }

}
