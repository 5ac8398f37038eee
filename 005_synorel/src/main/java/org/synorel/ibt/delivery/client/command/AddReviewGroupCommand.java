/*
 * Command that adds the review group carried by its instruction to the test state, then moves the
 * navigator on and executes the next step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReviewGroup;

public class AddReviewGroupCommand extends ClientCommand{
	
	public AddReviewGroupCommand(final AddReviewGroup addReviewGroup){
		super(addReviewGroup);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		// The cast relies on the constructor having been given an AddReviewGroup.
		final AddReviewGroup addReviewGroup = (AddReviewGroup)getInstruction();
		AppCentral.getTestState().addReviewGroup(addReviewGroup.getReviewGroup());
    }
}
