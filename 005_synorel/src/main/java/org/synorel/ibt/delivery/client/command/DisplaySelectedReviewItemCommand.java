/*
 * Moves test state to the review item the user selected in the item display, at instruction index
 * 1 of that item, and runs whatever instruction sits there.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySelectedReviewItem;

public class DisplaySelectedReviewItemCommand extends ClientCommand {
	
	public DisplaySelectedReviewItemCommand(DisplaySelectedReviewItem instruction) {
		super(instruction);
	}
	
	protected void commandSpecificExecute()throws Exception{
		// The component id is captured before the move, so item timers are cancelled only when the
		// selection lands on a different component. Reselecting the same component keeps its
		// timers running.
		String previousComponentId = AppCentral.getTestState().getCurrentItem().getComponentId();
		int indexToMoveTo = AppCentral.getItemView().getItemDisplay().getSelectedReviewItemPositionInTest();
        AppCentral.getTestState().moveStatePointer(indexToMoveTo, 1);
        if(!AppCentral.getTestState().getCurrentItem().getComponentId().equals(previousComponentId)){
        	TestStateNavigator.cancelItemTimers();
        }
        TestStateNavigator.executeCurrent();
	}

	@Override
	protected void doFinalMove() {
		
	} 
	

}
