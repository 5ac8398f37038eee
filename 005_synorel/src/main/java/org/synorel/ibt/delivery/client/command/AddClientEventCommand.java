/*
 * Command that stores the instruction's client event in the test state through setClientEvent,
 * then moves the navigator on and executes the next step.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddClientEvent;

public class AddClientEventCommand extends ClientCommand{
	
	public AddClientEventCommand(final AddClientEvent addClientEvent){
		super(addClientEvent);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		// The cast assumes the instruction given to the constructor was an AddClientEvent.
		final AddClientEvent addClientEvent = (AddClientEvent)getInstruction();
		AppCentral.getTestState().setClientEvent(addClientEvent.getClientEvent());
    }

}
