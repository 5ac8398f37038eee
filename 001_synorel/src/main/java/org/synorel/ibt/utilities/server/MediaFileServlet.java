/*
 * Lists the media files of one test appointment as an HTML page of download links, for users
 * holding one of the roles in checkPermission. The appointment is looked up from the candidate_id
 * and regid parameters. Its files come from S3ResultsAccessLambda as full object keys, and each
 * link passes the last three key segments to DownloadMediaServlet. An unknown appointment or an
 * empty list produces a message instead. A listing failure is rethrown as an IOException after the
 * page header has been written.
 */
package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaFileServlet extends HttpServlet {
	private static final Logger Log = LoggerFactory
			.getLogger(MediaFileServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		// Without permission nothing is written, so the client receives an empty body.
		if (checkPermission()) {
			String candidateId = request.getParameter("candidate_id");
			String regSysId = request.getParameter("regid");

			TestAppointmentData aptData = ServerUtility.getResult1AccessTestSession()
					.getAppointmentData(candidateId, regSysId, false);

			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();

			// Write the response message, in an HTML page
			out.println("<html>");
			out.println("<head>");
			out.println("<title>Media Files</title>");
			out.println("</head>");
			out.println("<body>");

			// A null appointment means the candidate was not found.
			if (aptData != null) {
				List<String> fileList = null;
				try {
					fileList = listFiles(aptData);
				}catch(Exception e) {
					// Wrapping in IOException fits the doGet throws clause. The head and body tags
					// have already been written at this point.
					throw new IOException(e);
				}
				String fileSubPath = "";
				String baseFileName = "";

				if ((fileList != null) && (fileList.size() > 0)) {
					out.println("<p>Media file results for candidate ["
							+ escapeHtml(candidateId) + ", " + escapeHtml(regSysId) + "]:" + "</p>");
					out.println("<ul>");
					for (String fileName : fileList) { 
						
						// each file name is a full S3 object key; the last three
						// path segments form the sub path used for the download link
						String[] fileNameArray = fileName.split("/"); 
						baseFileName = fileNameArray[(fileNameArray.length - 1)];
						fileSubPath  = fileNameArray[(fileNameArray.length - 3)] +"/"+ 
								       fileNameArray[(fileNameArray.length - 2)] + "/" +
								       fileNameArray[(fileNameArray.length - 1)];
						Log.info("Get media file sub path='{}' from S3",fileSubPath);
						out.println("<li><a href=\"DownloadMediaServlet?fileName=" + fileSubPath
								+ "\">" + baseFileName + "</a></li>");
					} // for
					out.println("</ul>");
					
					out.println("<p>Note: To play or download a media file, click on the file and, when prompted, click the appropriate buttons.");
					out.println("<p>If you encounter problems playing ogg or spx files from the hyperlinks above, you may need to install additional codecs to your media player.  Please follow the following procedures,depending on the audio player you are using:</p>" +
							"<p><u>Windows Media Player:</u></p>\n" +
							"<p>You can download the necessary codecs to play ogg and spx files from <a href=\"http://xiph.org/dshow/downloads/\">http://xiph.org/dshow/downloads/</a>.   Follow the installation instructions from that page.</p>" +
							"<p><u>Winamp</u></p>" +
							"<p>Ogg files:\u00ef\u00bf\u00bd " +
							"The latest version of Winamp (5.6) will play ogg files automatically.\u00ef\u00bf\u00bd " +
							"If you cannot play an ogg file using Winamp, please try upgrading to the latest version from " +
							"<a href=\"http://www.winamp.com/\">http://www.winamp.com/</a>.</p>" +
							"<p>Spx files:\u00ef\u00bf\u00bd " +
							"You can download the necessary codec to play spx files in Winamp from " +
							"<a href=\"http://www.free-codecs.com/Winamp_Speex_decoder_download.htm\">http://www.free-codecs.com/Winamp_Speex_decoder_download.htm</a>. " + 
							"Follow the installation instructions from that page.</p>");
				} else {
					// No media files found.
					out.println("<p>No Media files are found or media files were generated from previous iBT version for candidate "
						+ "\"" + escapeHtml(candidateId) + ":" + escapeHtml(regSysId) + "\"</p>");
				}

			} else // invalid appointment
			{
				out.println("<p>Cannot find candidate " + "\"" + escapeHtml(candidateId)
						+ ":" + escapeHtml(regSysId) + "\"</p>");
			}
			out.println("</body>");
			out.println("</html>");
			out.flush();
		}
	}

	private boolean checkPermission() {
		// Grants access to any of the five roles, a wider list than the result process servlet's
		// single role.
		return IBTSecurityUtil.hasPermission("ACCSS_MEDIA_FLS", new String[]{"level_4_role",
				"level_3_role", "level_2_role", "level_1_role", "ibt_ts_role"});
	}

	// escapes a request value for output inside HTML text
	private static String escapeHtml(String value) {
		// A null input returns null, and concatenation then prints the text "null".
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	private List<String> listFiles(TestAppointmentData aptData) throws Exception {
		// A new S3ResultsAccessLambda is created for each call, and any exception from it
		// propagates to doGet.
		return new S3ResultsAccessLambda(false).getMediaFiles(aptData);
	}
}
