package org.synorel.ibt.delivery.server.utility;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/**
 * Server utilities that the server's jobs call on plain input.
 */
class ServerUtilityTest {

	@Test
	void cfSessionCanBeRemovedAfterTheServerPropertiesAreInvalidated() {
		ServerUtility.invalidCachedServerProperties();

		assertDoesNotThrow(() -> ServerUtility.removeCFSession("http://localhost:8680/ibt"));
	}
}
