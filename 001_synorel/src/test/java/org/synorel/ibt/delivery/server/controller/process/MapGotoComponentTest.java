package org.synorel.ibt.delivery.server.controller.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;

class MapGotoComponentTest {

	@Test
	void aPendingTerminationCodeGoesWithTheNextGotoOnly() {
		TestStateProcess process = new TestStateProcess(null, null);
		process.setTerminationCode("3");
		MapGotoComponent map = new MapGotoComponent(process);

		assertEquals("3", ((TestStateGoto) map.buildMapInstruction(new GotoComponent(1))).getTermCode());
		assertNull(((TestStateGoto) map.buildMapInstruction(new GotoComponent(2))).getTermCode());
	}
}
