package org.synorel.ibt.delivery.common.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.StateInstruction;

class TestStateTest {

	private final List<StateInstruction> deltas = new ArrayList<StateInstruction>();

	private TestState stateWithTwoItems() {
		TestState state = new TestState("1234", "PKG");
		Item first = new Item("ITEM1");
		first.addInstruction(new NoOp());
		first.addInstruction(new NoOp());
		state.addItem(first);
		state.addItem(new Item("ITEM2"));
		state.initialize();
		state.addTestStateDeltaListener(deltas::add);
		return state;
	}

	@Test
	void itemsAreNumberedFromOneAndTheStartAndEndItemsHaveTheirOwnIndexes() {
		TestState state = stateWithTwoItems();
		assertEquals(2, state.getNumberOfItems());
		assertEquals("ITEM2", state.getItem(2).getComponentId());
		assertSame(state.getStartItem(), state.getItem(TestState.START_INDEX));
		assertSame(state.getEndItem(), state.getItem(TestState.END_INDEX));
		assertEquals(TestState.START_INDEX, state.getCurrentItemIndex());
	}

	@Test
	void movesOfTheStatePointerAreReportedForTheServer() {
		TestState state = stateWithTwoItems();
		state.moveStatePointer(1, 1);
		state.moveStatePointer(1, 2);
		state.getCurrentItem().setSeen(true);
		assertEquals(3, deltas.size());
		assertTrue(deltas.get(0) instanceof MoveStateItemPointer);
		assertEquals(1, ((MoveStateItemPointer) deltas.get(0)).getItemIndex());
		assertTrue(deltas.get(1) instanceof MoveStateInstructionPointer);
		assertEquals(2, ((MoveStateInstructionPointer) deltas.get(1)).getInstructionIndex());
		assertTrue(deltas.get(2) instanceof SetItemSeen);
		assertEquals(2, state.getCurrentInstructionIndex());
	}

	@Test
	void activeTimersAreKeptByIdAndTokensByTheirKey() {
		TestState state = stateWithTwoItems();
		state.addActiveTimer(new ClientTimerData("SECTION", ClientTimerData.SECTION_TIMER, 60, null));
		state.addActiveTimer(new ClientTimerData("SECTION", ClientTimerData.SECTION_TIMER, 30, null));
		assertEquals(1, state.getActiveTimers().length);
		assertEquals(30, state.findActiveTimer("SECTION").getTimeLimit());
		assertTrue(state.removeActiveTimer("SECTION"));
		assertEquals(0, state.getActiveTimers().length);

		state.setItemTokenValue("examinee_name", "A B");
		state.setItemTokenValue(new ItemTokenKey("SCORE1", "total"), "100");
		assertEquals("A B", state.getItemTokenValue("examinee_name"));
		assertEquals("100", state.getItemTokenValue(new ItemTokenKey("SCORE1", "total")));
		assertEquals(null, state.getItemTokenValue("total"));
	}
}
