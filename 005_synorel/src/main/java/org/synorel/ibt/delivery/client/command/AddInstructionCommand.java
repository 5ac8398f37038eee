/*
 * Command that appends a batch of client instructions to an item already held in the test state,
 * then moves the navigator on. The item is found by the index the instruction carries.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddInstruction;
import org.synorel.ibt.delivery.common.state.Item;

public class AddInstructionCommand extends ClientCommand{

	public AddInstructionCommand(final AddInstruction addInstruction){
		super(addInstruction);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		final AddInstruction addInstruction = (AddInstruction)getInstruction();
		final Item item = AppCentral.getTestState().getItem(addInstruction.getItemIndex());
		final ClientInstruction[] instruction = addInstruction.getInstruction();
		// Instructions are added one by one in array order; an empty array leaves the item
		// unchanged.
		for(ClientInstruction ci : instruction) 
		{
			item.addInstruction(ci);
		}
    }
}
