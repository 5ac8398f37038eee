package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ETSWebServerTest {

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private void useFiles() {
		ETSWebServer.setDataResolver(name -> files.containsKey(name) ? new ByteArrayInputStream(files.get(name)) : null);
	}

	@AfterEach
	void tearDown() {
		ETSWebServer.getSourceMap().clear();
		ETSWebServer.setDataResolver(null);
		ETSWebServer.stopDefaultWebServer();
	}

	private static byte[] zip(String name, String content) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		zos.putNextEntry(new ZipEntry("interactive/" + name));
		zos.write(content.getBytes(StandardCharsets.UTF_8));
		zos.closeEntry();
		zos.close();
		return bos.toByteArray();
	}

	@Test
	void sourceKeysAreUnique() {
		String a = ETSWebServer.genSourceKey("html5_video_type");
		String b = ETSWebServer.genSourceKey("html5_video_type");
		assertTrue(a.startsWith("html5_video_type_"));
		assertTrue(!a.equals(b));
	}

	@Test
	void htmlSourceIsServedAsThePage() throws Exception {
		ETSWebServer server = new ETSWebServer();
		String key = ETSWebServer.genSourceKey("html5_video_type");
		ETSWebServer.getSourceMap().put(key, "<html><body>video</body></html>");
		assertEquals("<html><body>video</body></html>",
				new String(server.lookup(key + "/html5_video.html"), StandardCharsets.UTF_8));
	}

	@Test
	void zipSourceServesItsEntriesAndMediaComesFromTheResolver() throws Exception {
		files.put("inter1.zip", zip("main.html", "<p>main</p>"));
		files.put("clip.ogv", new byte[] { 1, 2, 3 });
		useFiles();
		ETSWebServer server = new ETSWebServer();
		String key = ETSWebServer.genSourceKey("html5_interactive");
		ETSWebServer.getSourceMap().put(key, "inter1.zip");
		assertEquals("<p>main</p>", new String(server.lookup(key + "/main.html"), StandardCharsets.UTF_8));
		assertArrayEquals(new byte[] { 1, 2, 3 }, server.lookup("videomedia/clip.ogv"));
		assertNull(server.lookup(key + "/missing.js"));
	}

	@Test
	void servesOverHttpOnTheLoopback() throws Exception {
		String key = ETSWebServer.genSourceKey("html5_video_type");
		ETSWebServer.getSourceMap().put(key, "<html>hello</html>");
		String url = ETSWebServer.getDefaultWebServer().getResourcePathURL(key, "/html5_video.html");
		assertTrue(url.startsWith("http://127.0.0.1:"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		assertEquals("<html>hello</html>", out.toString("UTF-8"));

		HttpURLConnection missing = (HttpURLConnection) new URL(
				ETSWebServer.getDefaultWebServer().getResourcePathURL("nokey", "x.html")).openConnection();
		assertEquals(404, missing.getResponseCode());
	}
}
