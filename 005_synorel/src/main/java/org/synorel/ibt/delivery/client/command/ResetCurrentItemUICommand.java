/*
 * Restores the current item's toolbar to the setup held by that item's DisplayItem instruction,
 * without moving the test state pointer. The item is scanned for its first DisplayItem, and its
 * UIData is pushed to the toolbar. A missing DisplayItem or a toolbar failure ends in a fatal
 * error.
 */
package org.synorel.ibt.delivery.client.command;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ResetCurrentItemUI;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetCurrentItemUICommand extends ClientCommand {

	private static final Logger logger = LoggerFactory.getLogger(ResetCurrentItemUICommand.class);
	
	public ResetCurrentItemUICommand(ResetCurrentItemUI instruction) {
		super(instruction);
	}

	@Override
	protected void doFinalMove() {
		// not needed
	}

	protected void commandSpecificExecute() {
		DisplayItem di = null;
		
		// we have to peek to the beginning of the item and find the DisplayItem
		// instruction; but we don't want to change the current index!!!

		Item item = AppCentral.getTestState().getCurrentItem();

		int x;
		ClientInstruction i = null;
		// Positions run from 1 to getNumberOfInstructions inclusive; the loop stops at the first
		// DisplayItem, so any later ones are ignored.
		for (x=1; x<=item.getNumberOfInstructions(); x++) {
			i = item.getInstruction(x);
			if (i instanceof DisplayItem) {
				di = (DisplayItem) i;
				break;
			}
		}
		
		if (di != null) {
			UIData uiData = di.getUIData();
			// A DisplayItem with null UIData is skipped silently, leaving the toolbar unchanged
			// and raising no error.
			if (uiData != null) {
				logger.debug("Reseting ui for item " + AppCentral.getTestState().getCurrentItemIndex());
				try {
					ToolbarUtilities.updateItemToolbar(uiData);
				} catch (ToolbarException te) {
					ErrorHandler.fatalError("ResetCurrentItemUICommand unable to update UI", te);
				}
			}
		} else {
			ErrorHandler.fatalError("ResetCurrentItemUICommand unable to find DisplayItem instruction in current item");
		}

	}

}
