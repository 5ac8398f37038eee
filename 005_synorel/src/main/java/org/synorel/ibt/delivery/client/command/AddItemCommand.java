/*
 * Command that adds its instruction's item to the test state and keeps the index the state
 * returns, then moves the navigator on.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItem;

public class AddItemCommand extends ClientCommand{
	
	/**
	 * Stays 0 until commandSpecificExecute has run; package code reads it through getItemIndex.
	 */
	private int itemIndex;
	
	public AddItemCommand(final AddItem addItem){
		super(addItem);
	}
	
	@Override
    protected void doFinalMove(){
		TestStateNavigator.moveNextAndExecute(); 
    }
	
	@Override
    protected void commandSpecificExecute() throws Exception{
		final AddItem addItem = (AddItem)getInstruction();
		itemIndex = AppCentral.getTestState().addItem(addItem.getItem());
    }
	
	int getItemIndex(){
		return itemIndex;
	}
}
