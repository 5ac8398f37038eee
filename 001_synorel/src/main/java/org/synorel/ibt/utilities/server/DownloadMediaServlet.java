package org.synorel.ibt.utilities.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends one media file of a candidate from the S3 media folder, the links of MediaFileServlet
 * (fileName: date/regsys-candidate/file, under the media folder).
 */
public class DownloadMediaServlet extends HttpServlet {
	private static final Logger Log = LoggerFactory.getLogger(DownloadMediaServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (IBTSecurityUtil.hasPermission("ACCSS_MEDIA_FLS", new String[]{"level_4_role",
				"level_3_role", "level_2_role", "level_1_role", "ibt_ts_role"})) {
			String fileName = request.getParameter("fileName");
			if (fileName == null || fileName.contains("..")) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			byte[] content;
			try {
				content = new S3ResultsAccessLambda(false).readMediaFile(fileName);
			} catch (Exception e) {
				Log.error("Unable to read media file {} from S3", fileName, e);
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String baseFileName = fileName.substring(fileName.lastIndexOf('/') + 1);
			String mimeType = getServletContext().getMimeType(baseFileName);
			response.setContentType(mimeType != null ? mimeType : "application/octet-stream");
			response.setContentLength(content.length);
			response.setHeader("Content-Disposition", "attachment; filename=\"" + baseFileName + "\"");
			response.getOutputStream().write(content);
			response.getOutputStream().flush();
		}
	}
}
