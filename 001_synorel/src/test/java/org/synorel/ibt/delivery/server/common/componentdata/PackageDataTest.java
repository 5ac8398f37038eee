package org.synorel.ibt.delivery.server.common.componentdata;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * A candidate moving on to the next session gets the next session of the package, even where another kind of
 * component stands between the two sessions.
 */
class PackageDataTest {

	@Test
	void nextSessionSkipsAComponentBetweenSessions() {
		SessionData first = new SessionData();
		first.setSessionId("SC6SES1");
		SessionData second = new SessionData();
		second.setSessionId("SC6SES2");
		PackageData packageData = new PackageData();
		packageData.setCompList(new CompDataBase[] { first, new NoOpData(), second });

		assertSame(second, packageData.getNextSessionData("SC6SES1"));
	}
}
