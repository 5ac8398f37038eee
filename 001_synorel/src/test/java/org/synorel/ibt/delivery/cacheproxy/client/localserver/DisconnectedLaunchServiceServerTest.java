package org.synorel.ibt.delivery.cacheproxy.client.localserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.cf.server.service.CFServiceServerManager;
import org.synorel.ibt.cf.server.socket.CFSocketServer;
import org.synorel.ibt.delivery.client.disconnected.launcher.DisconnectedLaunchServiceClient;
import org.synorel.ibt.delivery.client.view.Client;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchException;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.RegData;

/**
 * The disconnected launcher of a test station logs in to the cache proxy's local server (CF over its socket port,
 * with the services the server's cacheproxy.properties registers) with the cache proxy's password and gets its roster;
 * from the client, Launch Test on a roster entry starts the client's test.
 */
class DisconnectedLaunchServiceServerTest {

	@TempDir
	Path resultDir;

	private CFSocketServer server;

	private int port;

	@BeforeEach
	void startLocalServer() throws Exception {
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
		regData.setAdminDate(Calendar.getInstance());
		Result1AccessRegistrationLocalServer.setRoster(new CompleteRegistrationData[] { new CompleteRegistrationData(regData, null) });
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new CFSocketServer(port);
	}

	@AfterEach
	void stopLocalServer() {
		server.shutdown();
		System.getProperties().remove("ibt.server.properties");
		System.clearProperty("ibt.cplaunch.param.aopass");
		CFServiceServerManager.resetServiceMap();
	}

	@Test
	void launcherLogsInWithTheCacheProxyPasswordAndGetsTheRoster() throws Exception {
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
		}
	}

	/** the roster of a cache proxy that has the appointment's package */
	public static class LoadedPackageRoster extends DisconnectedLaunchServiceServer {
		@Override
		public DisconnectedLaunchCandData[] getRoster() throws DisconnectedLaunchException {
			DisconnectedLaunchCandData[] roster = super.getRoster();
			roster[0].setPkgLoaded(true);
			return roster;
		}
	}

	@Test
	void launchTestOnARosterEntryStartsTheClientsTest() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the launcher needs a display");
		CFServiceServerManager.registerService("DisconnectedLaunchService", LoadedPackageRoster.class.getName());
		System.setProperty("code.base", "sock://localhost:" + port);
		System.setProperty("ibt.testlaunch.param.logdir", resultDir.resolve("client").toString());
		// test mode: no error dialog and no System.exit; the start's error is thrown back to the caller
		System.setProperty("ibt.client.testmode", "true");
		System.getProperties().put(Client.CLIENT_EXIT_NOTIFY_OBJECT_PROP, new Object());
		try {
			CompletableFuture<Void> client = CompletableFuture.runAsync(() -> {
				try {
					Client.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			JPasswordField password = (JPasswordField) find(JPasswordField.class, null);
			AbstractButton ok = (AbstractButton) find(AbstractButton.class, "OK");
			SwingUtilities.invokeAndWait(() -> {
				password.setText("tcpw");
				ok.doClick();
			});
			JTable roster = (JTable) find(JTable.class, null);
			AbstractButton launchSelected = (AbstractButton) find(AbstractButton.class, "Launch Selected Appointment");
			SwingUtilities.invokeAndWait(() -> {
				roster.setRowSelectionInterval(0, 0);
				launchSelected.doClick();
			});
			AbstractButton launchTest = (AbstractButton) find(AbstractButton.class, "Launch Test");
			SwingUtilities.invokeAndWait(launchTest::doClick);

			// the client goes on to its test start with the launch parameters the panel set: its authentication at
			// the local server (no cache proxy runs here) fails, and the start's error ends Client.main
			ExecutionException end = null;
			try {
				client.get(60, TimeUnit.SECONDS);
			} catch (ExecutionException e) {
				end = e;
			}
			assertTrue(end != null && String.valueOf(end.getCause().getMessage()).contains("Authentication failed"),
					String.valueOf(end));
			assertEquals("0000000000000001", System.getProperty("ibt.testlaunch.param.apntmtID"));
			assertEquals("RR1", System.getProperty("ibt.testlaunch.param.regSysID"));
		} finally {
			for (String name : new String[] { "code.base", "ibt.testlaunch.param.logdir", "ibt.client.testmode",
					"ibt.testlaunch.param.apntmtID", "ibt.testlaunch.param.regSysID" }) {
				System.clearProperty(name);
			}
			System.getProperties().remove(Client.CLIENT_EXIT_NOTIFY_OBJECT_PROP);
		}
	}

	/** a showing component of the type (with the text, if given), waited for up to 30 s */
	private static Component find(Class<?> type, String text) {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					for (Component c : components(window)) {
						if (type.isInstance(c) && c.isShowing()
								&& (text == null || text.equals(((AbstractButton) c).getText()))) {
							return c;
						}
					}
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text + " shown");
	}

	private static List<Component> components(Container container) {
		List<Component> all = new ArrayList<>();
		for (Component c : container.getComponents()) {
			all.add(c);
			if (c instanceof Container) {
				all.addAll(components((Container) c));
			}
		}
		return all;
	}
}
