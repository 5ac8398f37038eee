package org.synorel.ibt.delivery.server.controller.candidate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CommitAll;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.registration.RegData;

/**
 * A candidate session's test state ends with the end item: the client commits all its results there, at the end of
 * the last section, and the session's move to the end item finds an instruction to go to.
 */
class ProcessDataTest {

	@Test
	void newTestStateEndsWithTheCommitOfAllResults() {
		ProcessData processData = new ProcessData(null);
		processData.setIbtParam(new IbtStartParameters("1234567812345678", "SIM", "GREPPTPP100001000PKG001", false, null));

		processData.initializeTestState(RegData.getDummyLaunchData("1234567812345678", "SIM", "GREPPTPP100001000PKG001"));

		assertTrue(processData.getTestState().getItem(TestState.END_INDEX).getInstruction(1) instanceof CommitAll);
	}
}
