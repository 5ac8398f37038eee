package org.synorel.ibt.external.services.prometric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The cache proxy token checked where no server properties name a token lifetime, and a token the service did not
 * issue.
 */
class CacheProxyTokenServiceTest {

	@Test
	void freshTokenIsValidWithoutServerProperties() throws Exception {
		Object serverProperties = System.getProperties().remove("ibt.server.properties");
		try {
			String token = new CacheProxyTokenService().getCPToken("CP001", "LOCAL01", "1");

			assertTrue(CacheProxyTokenService.isValid(token), token);
		} finally {
			if (serverProperties != null) {
				System.getProperties().put("ibt.server.properties", serverProperties);
			}
		}
	}

	@Test
	void tokenNotIssuedByTheServiceIsRefused() {
		assertFalse(CacheProxyTokenService.isValid("CP001:LOCAL01:1:" + System.currentTimeMillis()));
	}
}
