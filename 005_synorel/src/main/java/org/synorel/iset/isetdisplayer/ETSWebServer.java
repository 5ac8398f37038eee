package org.synorel.iset.isetdisplayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.iset.instructionset.DataResolver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Small local HTTP server that feeds the embedded browser and flash player of the video and
 * interactive draws.
 * <p>
 * A draw registers a <em>source</em> under a key made by {@link #genSourceKey(String)} in
 * {@link #getSourceMap()}. The value is either a ready HTML page (the HTML5 video pages built by
 * HTML5Helper) or the name of an item file (an interactive, possibly a zip holding
 * {@code main.html} and its resources). The browser is then sent to
 * {@code getDefaultWebServer().getResourcePathURL(key, page)}, i.e.
 * {@code http://127.0.0.1:port/key/page}. A page request for an HTML source answers the page;
 * any other path is looked up inside the zip source, then through the item's
 * {@link DataResolver}, then on the class path. {@code /videomedia/name} reads a media file
 * through the data resolver. The server starts on first use, bound to the loopback address.
 */
public class ETSWebServer {

	/** Play state of one registered HTML5 video. */
	public static class VideoState {
		private final String videoName;
		private final int duration;
		private boolean played;

		public VideoState(String videoName, int duration) {
			this.videoName = videoName;
			this.duration = duration;
		}

		public String getVideoName() {
			return videoName;
		}

		/** Play time in seconds; callers pass 30 when the item gives none. */
		public int getDuration() {
			return duration;
		}

		public boolean isPlayed() {
			return played;
		}

		public void setPlayed(boolean played) {
			this.played = played;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(ETSWebServer.class);

	private static final Map<String, String> sourceMap = new ConcurrentHashMap<String, String>();
	private static final Map<String, VideoState> videoStateMap = new ConcurrentHashMap<String, VideoState>();
	private static final AtomicInteger keyCounter = new AtomicInteger();
	private static volatile DataResolver dataResolver;
	private static ETSWebServer defaultWebServer;

	private HttpServer server;
	private int port;

	public static Map<String, String> getSourceMap() {
		return sourceMap;
	}

	public static Map<String, VideoState> getVideoStateMap() {
		return videoStateMap;
	}

	public static DataResolver getDataResolver() {
		return dataResolver;
	}

	public static void setDataResolver(DataResolver resolver) {
		dataResolver = resolver;
	}

	/** Returns a new key such as {@code html5_video_type_3}, unique in this run. */
	public static String genSourceKey(String prefix) {
		return prefix + "_" + keyCounter.incrementAndGet();
	}

	/** Returns the shared server, starting it on first call. */
	public static synchronized ETSWebServer getDefaultWebServer() {
		if (defaultWebServer == null) {
			ETSWebServer webServer = new ETSWebServer();
			try {
				webServer.start();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot start the local web server", e);
			}
			defaultWebServer = webServer;
		}
		return defaultWebServer;
	}

	public static synchronized void stopDefaultWebServer() {
		if (defaultWebServer != null) {
			defaultWebServer.stop();
			defaultWebServer = null;
		}
	}

	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		port = server.getAddress().getPort();
		logger.info("ETSWebServer listening on port " + port);
	}

	void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return port;
	}

	/** URL of {@code resourcePath} under the source {@code codeBase}. */
	public String getResourcePathURL(String codeBase, String resourcePath) {
		StringBuilder sb = new StringBuilder("http://127.0.0.1:").append(port).append('/');
		if (codeBase != null && codeBase.length() > 0) {
			sb.append(trimSlashes(codeBase)).append('/');
		}
		if (resourcePath != null) {
			sb.append(trimSlashes(resourcePath));
		}
		return sb.toString();
	}

	private static String trimSlashes(String s) {
		int b = 0;
		int e = s.length();
		while (b < e && s.charAt(b) == '/') {
			b++;
		}
		while (e > b && s.charAt(e - 1) == '/') {
			e--;
		}
		return s.substring(b, e);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8");
			byte[] data = lookup(trimSlashes(path));
			if (data == null) {
				logger.info("ETSWebServer: not found " + path);
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", contentType(path));
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** Finds the bytes for a request path without leading slash, or null. */
	byte[] lookup(String path) throws IOException {
		int slash = path.indexOf('/');
		String key = slash < 0 ? path : path.substring(0, slash);
		String rest = slash < 0 ? "" : path.substring(slash + 1);
		if ("videomedia".equals(key)) {
			return resolve(rest);
		}
		String source = sourceMap.get(key);
		if (source != null) {
			if (source.trim().startsWith("<")) {
				if (rest.endsWith(".html") || rest.length() == 0) {
					return source.getBytes("UTF-8");
				}
			} else {
				byte[] sourceData = resolve(source);
				if (sourceData != null) {
					if (isZip(sourceData)) {
						byte[] entry = zipEntry(sourceData, rest);
						if (entry != null) {
							return entry;
						}
					} else if (rest.length() == 0 || source.endsWith(rest)) {
						return sourceData;
					}
				}
			}
			path = rest;
		}
		byte[] data = resolve(path);
		if (data == null) {
			data = classpath(path);
		}
		return data;
	}

	private static byte[] resolve(String name) throws IOException {
		DataResolver resolver = dataResolver;
		if (resolver == null || name == null || name.length() == 0) {
			return null;
		}
		InputStream in;
		try {
			in = resolver.getData(name);
		} catch (RuntimeException e) {
			logger.debug("ETSWebServer: data resolver failed for " + name, e);
			return null;
		}
		return in == null ? null : readAll(in);
	}

	private static byte[] classpath(String name) throws IOException {
		if (name.length() == 0) {
			return null;
		}
		InputStream in = ETSWebServer.class.getResourceAsStream("/" + name);
		return in == null ? null : readAll(in);
	}

	private static boolean isZip(byte[] data) {
		return data.length > 3 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4;
	}

	private static byte[] zipEntry(byte[] zip, String name) throws IOException {
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				String entryName = entry.getName();
				if (!entry.isDirectory() && (entryName.equals(name) || entryName.endsWith("/" + name))) {
					return readAll(zin);
				}
			}
		} finally {
			zin.close();
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
		if (p.endsWith(".js")) return "application/javascript";
		if (p.endsWith(".css")) return "text/css";
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".svg")) return "image/svg+xml";
		if (p.endsWith(".swf")) return "application/x-shockwave-flash";
		if (p.endsWith(".ogg") || p.endsWith(".ogv")) return "video/ogg";
		if (p.endsWith(".webm")) return "video/webm";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".flv")) return "video/x-flv";
		if (p.endsWith(".json")) return "application/json";
		if (p.endsWith(".xml")) return "application/xml";
		return "application/octet-stream";
	}
}
