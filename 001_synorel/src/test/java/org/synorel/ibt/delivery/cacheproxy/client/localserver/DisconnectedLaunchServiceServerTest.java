package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.cf.server.service.CFServiceServerManager;
import org.synorel.ibt.cf.server.socket.CFSocketServer;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLaunchServiceClient;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.RegData;

/**
 * The disconnected launcher of a test station logs in to the cache proxy's local server (CF over its socket port,
 * with the services the server's cacheproxy.properties registers) with the cache proxy's password and gets its roster.
 */
class DisconnectedLaunchServiceServerTest {

	@TempDir
	Path resultDir;

	@Test
	void launcherLogsInWithTheCacheProxyPasswordAndGetsTheRoster() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("001_synorel/src/main/wildfly/configuration/ibt/properties/cacheproxy.properties")) {
			settings.load(in);
		}
		settings.setProperty("ibt.delivery.server.testlaunch.dir", resultDir.toString());
		System.getProperties().put("ibt.server.properties", settings);
		System.setProperty("ibt.cplaunch.param.aopass", "tcpw");
		CFServiceServerManager.resetServiceMap();
		RegData regData = new RegData();
		regData.setAppointmentId("0000000000000001");
		regData.setRegistrationSystemId("RR1");
		regData.setTestPackageCode("LOCALPKG");
		Result1AccessRegistrationLocalServer.setRoster(new CompleteRegistrationData[] { new CompleteRegistrationData(regData, null) });
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		CFSocketServer server = new CFSocketServer(port);
		DisconnectedLaunchServiceClient client = new DisconnectedLaunchServiceClient("sock://localhost:" + port);
		try {
			assertFalse(client.login("wrong"));
			assertTrue(client.login("tcpw"));
			DisconnectedLaunchCandData[] roster = client.getRoster();
			assertEquals(1, roster.length);
			assertEquals("0000000000000001", roster[0].getCandId());
			assertFalse(roster[0].isPkgLoaded());
		} finally {
			client.closeSession();
			server.shutdown();
			System.getProperties().remove("ibt.server.properties");
			System.clearProperty("ibt.cplaunch.param.aopass");
			CFServiceServerManager.resetServiceMap();
		}
	}
}
