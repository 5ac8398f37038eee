package org.synorel.isetviewer.ibt;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ComponentIDTest {

	@Test
	void shortTestNameIsRefused() throws Exception {
		ComponentID id = new ComponentID("CLIHUMSTP00002000PKG002");

		assertFalse(id.setTstName("HU"));
	}
}
