package org.synorel.ibt.delivery.server.controller.process;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.TestState;

class EnableInstructionTypeCommandTest {

	@Test
	void disablesEveryInstructionOfTheTypeInTheRange() {
		TestState state = new TestState("1234", "PKG");
		for (String id : new String[] { "ITEM1", "ITEM2" }) {
			Item item = new Item(id);
			item.addInstruction(new NoOp());
			item.addInstruction(new DisplayItem(id, 1));
			state.addItem(item);
		}
		state.initialize();
		int displayItemType = new DisplayItem().getType();

		new EnableInstructionTypeCommand(new EnableInstructionType(1, 2, displayItemType, false), null,
				new TestStateProcess(null, state)).commandSpecificExecute();

		for (int i = 1; i <= 2; i++) {
			assertTrue(state.getItem(i).getInstruction(1).isEnabled());
			assertFalse(state.getItem(i).getInstruction(2).isEnabled());
		}
	}
}
