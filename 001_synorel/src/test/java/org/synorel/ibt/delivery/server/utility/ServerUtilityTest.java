package org.synorel.ibt.delivery.server.utility;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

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

	@Test
	void subStatusDetailsOfAnotherActionGiveAnEmptyDetail() {
		assertEquals(Arrays.asList(""),
				ServerUtility.parseSubStatusDetails("{\"action\":\"faceNotDetected\",\"data\":{\"data\":\"SC6\"}}"));
	}
}
