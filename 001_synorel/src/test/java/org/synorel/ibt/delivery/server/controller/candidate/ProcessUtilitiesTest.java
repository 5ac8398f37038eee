package org.synorel.ibt.delivery.server.controller.candidate;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class ProcessUtilitiesTest {

	@Test
	void writingAllDeltasOfNoQueueWritesNothing() {
		ProcessUtilities utilities = new ProcessUtilities(null);
		assertDoesNotThrow(() -> utilities.writeAllDelta(null, 1, 0));
	}
}
