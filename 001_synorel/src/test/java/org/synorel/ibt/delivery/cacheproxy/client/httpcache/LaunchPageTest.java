package org.synorel.ibt.delivery.cacheproxy.client.httpcache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The launch page the cache proxy publishes (ibt.cp.testlaunch.url, on its http port) answers with the JNLP of the
 * test client, which connects to the cache proxy's local server.
 */
class LaunchPageTest {

	@TempDir
	Path cacheDir;

	@Test
	void launchPageIsTheClientsJnlp() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// the settings the server hands the cache proxy, and the addresses the cache proxy adds at its start
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("001_synorel/src/main/wildfly/configuration/ibt/properties/cacheproxy.properties")) {
			settings.load(in);
		}
		settings.setProperty("ibt.resource.url", "http://localhost:" + port + "/ibt");
		settings.setProperty("ibt.local.access.url", "sock://localhost:" + (port - 1));
		settings.setProperty("ibt.cp.testlaunch.url", "http://localhost:" + port + "/local/testlaunch.jnlp");
		System.getProperties().put("ibt.server.properties", settings);
		HttpCacheAgent agent = new HttpCacheAgent(port, cacheDir.toString(), "http://localhost:8080");
		try {
			HttpURLConnection page = (HttpURLConnection) new URL(settings.getProperty("ibt.cp.testlaunch.url")).openConnection();
			String jnlp = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

			assertEquals("application/x-java-jnlp-file", page.getContentType());
			assertTrue(jnlp.contains("main-class=\"org.synorel.ibt.delivery.client.view.Client\""), jnlp);
			assertTrue(jnlp.contains("-Dcode.base=sock://localhost:" + (port - 1)), jnlp);
		} finally {
			agent.stop();
			System.getProperties().remove("ibt.server.properties");
		}
	}
}
