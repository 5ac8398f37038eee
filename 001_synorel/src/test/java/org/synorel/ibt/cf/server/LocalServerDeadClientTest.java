package org.synorel.ibt.cf.server;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.CandidateCFHandlerLocalServer;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;

/**
 * A test client killed mid-test sends nothing more on its CF session at the cache proxy's local server. The local
 * server closes a session unused for its session timeout (cacheproxy.properties, as the README says: the candidate
 * can be launched again at most 6 minutes after the client's last request); closing it ends the candidate's session,
 * so a new launch of the candidate is no longer refused.
 */
class LocalServerDeadClientTest {

	@Test
	void deadClientsSessionIsClosedAndItsCandidateEnded() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("001_synorel/src/main/wildfly/configuration/ibt/properties/cacheproxy.properties")) {
			settings.load(in);
		}
		long timeout = Long.parseLong(settings.getProperty(CFRequestManager.PROP_REQUEST_MANAGER_TIMEOUT));
		long tolerance = Long.parseLong(settings.getProperty(CFRequestManager.PROP_REQUEST_MANAGER_TIMEOUT_TOLERANCE));
		assertTrue(timeout + tolerance <= 6 * 60 * 1000);
		System.getProperties().put("ibt.server.properties", settings);
		CFStatefulRequestManager.resetHandlerMap();
		try {
			// the candidate's session as its authentication leaves it: the appointment on the session's candidate handler
			CFStatefulRequestManager session = new CFStatefulRequestManager();
			for (CFHandlerProvider provider : session.getHandlerMap()) {
				if (provider.getHandlerClass() == CandidateCFHandlerLocalServer.class) {
					((CandidateCFHandlerLocalServer) provider.getHandlerInstance())
							.setAppointmentData(new TestAppointmentData("1234567812345299", "SIM", 0, 20));
				}
			}
			ActiveCandidateProcess.addActiveCandidate(new ActiveCandidateData("1234567812345299", "SIM", "GREPPTPP100001000PKG001"));
			// the local server's session table, its timing cut to milliseconds
			new CFRequestManager.RequestManagerSessionTable(timeout / 6000, tolerance / 6000).put(session.getSessionId(), session);
			long end = System.currentTimeMillis() + 5000;
			while (ActiveCandidateProcess.getActiveCandidateData("1234567812345299", "SIM") != null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertNull(ActiveCandidateProcess.getActiveCandidateData("1234567812345299", "SIM"));
		} finally {
			System.getProperties().remove("ibt.server.properties");
			CFStatefulRequestManager.resetHandlerMap();
		}
	}
}
