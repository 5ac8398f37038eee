/*
 * Sends one file from the collector data directory back as a zip response. doGet maps the request
 * path to a file under the configured directory and uses isInsideDirectory to check that the
 * resolved file stays within it. It then sends the whole file in one write, or fails with a
 * ServletException when the file is missing or outside.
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

public class CollectorFileReadServlet extends HttpServlet
{
    private static final Logger Log = LoggerFactory.getLogger(CollectorFileReadServlet.class);

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
	Log.info("CollectorFileRead:requestURI = " + request.getRequestURI());
	// Strips the context path and then a fixed sixteen-character prefix; for context /app, the URI
	// /app/data/Collector/2020/x.zip yields 2020/x.zip.
	String file = request.getRequestURI().substring(request.getContextPath().length());
	file = file.substring("/data/Collector/".length());
	Log.info("CollectorFileRead:file = " + file);
	response.setContentType("application/zip");
	OutputStream out = response.getOutputStream();
	// The server properties are expected as a Properties object stored under this key in the
	// system properties.
	Properties serverProp = (Properties) System.getProperties().get("ibt.server.properties");
	String collectorDir = serverProp.getProperty("ibt.collectorserver.data.dir");
	Log.info("CollectorFileRead:CollectorDir = " + collectorDir);
	File collectorFile = new File(collectorDir, file);
	File collectorBase = new File(collectorDir == null ? "" : collectorDir);
	if (isInsideDirectory(collectorBase, collectorFile) && collectorFile.exists() && collectorFile.isFile()) {
	    Log.info("CollectorFileRead:opening file " + collectorFile.getAbsolutePath());
	    FileInputStream fin = new FileInputStream(collectorFile);
	    try {
		// The whole file is held in memory, and a single read must fill the buffer; a short read
		// ends the request before anything is written.
		byte buffer[] = new byte[(int) collectorFile.length()];
		int len = fin.read(buffer);
		if (len < buffer.length) {
		    Log.info("CollectorFileRead:Failed reading file " + collectorFile.getAbsolutePath());
		    throw new ServletException("Failed to read file: expected length = " + buffer.length + " actual = " + len);
		}
		out.write(buffer);
		out.flush();
	    }
	    finally {
		fin.close();
	    }
	    Log.info("CollectorFileRead:done writing file " + file);
	}
	else {
	    Log.info("CollectorFileRead:File " + collectorFile.getAbsolutePath() + " not found.");
	    throw new ServletException("File " + collectorFile.getAbsolutePath() + " not found.");
	}
	Log.info("CollectorFileRead:End of servlet.");
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException
    {
	String basePath = baseDir.getCanonicalPath();
	String filePath = file.getCanonicalPath();
	// A trailing separator is required so that a sibling such as /data2 does not pass as inside
	// /data, and the base directory itself does not count as inside.
	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	return filePath.startsWith(prefix);
    }
}
