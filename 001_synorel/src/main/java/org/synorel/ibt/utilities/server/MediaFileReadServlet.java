/*
 * Streams one file from the media data directory back to the client with content type audio/speex.
 * The file's relative path is the part of the request URI after the context path and
 * "/data/media/". The directory comes from a Properties object stored in the system properties.
 * The resolved file must sit inside that directory and exist as a regular file, otherwise a
 * ServletException is thrown.
 */
package org.synorel.ibt.utilities.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This servlet streams media files from the media server data directory back to the client browser.
 */
public class MediaFileReadServlet extends HttpServlet {
	private static final Logger Log = LoggerFactory
			.getLogger(MediaFileReadServlet.class);
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		Log.info("MediaFileRead:requestURI = {}", request.getRequestURI());
		// Example: URI "/ctx/data/media/a/b.spx" with context "/ctx" gives "/data/media/a/b.spx",
		// and the next line turns that into "a/b.spx".
		String file = request.getRequestURI().substring(request.getContextPath().length());
		file = file.substring("/data/media/".length());// remove the "/data/media/" prefix from the path
		Log.info("MediaFileRead:file = {}", file);
		
		response.setContentType("audio/speex");
		OutputStream out = response.getOutputStream();
		
		// The system properties map holds a Properties object under this key, not a string, hence
		// the cast.
		Properties serverProp = (Properties) System.getProperties().get("ibt.server.properties");
		String mediaDir = serverProp.getProperty("ibt.mediaserver.data.dir");
		
		Log.info("MediaFileRead:mediaDir = {}", mediaDir);
		File mediaFile = new File(mediaDir, file);
		if (isInsideDirectory(mediaDir, mediaFile) && mediaFile.exists() && mediaFile.isFile()) {
			Log.info("MediaFileRead:opening file {}", mediaFile.getAbsolutePath());
			try (FileInputStream fin = new FileInputStream(mediaFile)) {
				// The whole file is read into one buffer sized from its length in a single read.
				// If that read returns fewer bytes, a ServletException is thrown and nothing is
				// written.
				byte[] buffer = new byte[(int)mediaFile.length()];
				int len = fin.read(buffer);
				if (len < buffer.length) {
					Log.info("MediaFileRead:Failed reading file {}", mediaFile.getAbsolutePath());
					throw new ServletException("Failed to read file: expected length = " + buffer.length + " actual = " + len);
				}
				out.write(buffer);
			}
			out.flush();
			Log.info("MediaFileRead:done writing file {}", file);
		} else {
			Log.info("MediaFileRead:File {} not found.", mediaFile.getAbsolutePath());
			throw new ServletException("File " + mediaFile.getAbsolutePath() + " not found.");
		}
		
		Log.info("MediaFileRead:End of servlet.");
	}

	private static boolean isInsideDirectory(String baseDir, File file) throws IOException {
		// A null base becomes "", which resolves to the canonical current directory. The separator
		// is appended so a sibling directory sharing the prefix, or the base itself, is rejected.
		String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
}
