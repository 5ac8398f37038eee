/*
 * Command that stores a token and its value on the test state from its instruction, then moves the
 * navigator on and executes the next step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItemToken;

public class AddItemTokenCommand extends ClientCommand{
	
	public AddItemTokenCommand(final AddItemToken addItemToken){
		super(addItemToken);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		final AddItemToken addItemToken = (AddItemToken)getInstruction();
		// The token and value are passed through unchanged.
		AppCentral.getTestState().setItemTokenValue(addItemToken.getToken(),addItemToken.getValue() );
    }

}
