package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.external.services.prometric.TestTokenService;

/**
 * The cache proxy's local server checks the test centre administrator's password of a candidate's client only for a
 * token that the cache proxy's token service gave out for the candidate's appointment, as it checks the token of the
 * candidate's item content requests.
 */
class CandidateCFHandlerLocalServerTest {

	private static final String APPT = "1234567812345622";

	@Test
	void passwordIsVerifiedOnlyWithTheAppointmentsToken() throws Exception {
		CacheProxy.createInstance().setAopwd("tcpw");
		try {
			String token = APPT + ":" + System.currentTimeMillis() + ":1";
			TestTokenService.storeToken(token, APPT, 60000);
			CandidateCFHandlerLocalServer handler = new CandidateCFHandlerLocalServer();

			assertTrue(handler.verifyAoPassword(APPT, "SIM", token, "tcpw"));
			assertFalse(handler.verifyAoPassword(APPT, "SIM", token, "wrong"));
			assertThrows(RuntimeException.class, () -> handler.verifyAoPassword(APPT, "SIM", APPT + ":0:0", "tcpw"));
		} finally {
			// no cache proxy for the tests after this one
			Field proxy = CacheProxy.class.getDeclaredField("proxy");
			proxy.setAccessible(true);
			proxy.set(null, null);
			System.clearProperty("ibt.cplaunch.param.aopass");
		}
	}
}
