package org.synorel.ibt.delivery.server.utility;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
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

	@Test
	void hostURLKeepsAFiveDigitPort() throws Exception {
		String ip = InetAddress.getByName("localhost").getHostAddress();

		assertEquals("http://" + ip + ":18080/ibt", ServerUtility.convertHostURL("http://localhost:18080/ibt"));
	}

	@Test
	void localhostServerIdKeepsAFiveDigitPort() throws Exception {
		String ip = InetAddress.getLocalHost().getHostAddress();

		assertEquals(ip + ":18080", ServerUtility.convertLocalhostURL("localhost:18080 (tester)"));
	}
}
