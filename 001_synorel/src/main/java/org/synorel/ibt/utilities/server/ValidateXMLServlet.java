/*
 * Checks the generated XML result of one candidate against validation and reports the outcome as
 * an HTML page. Access needs one of four role levels and the server not running in cloud mode. The
 * result file list comes from S3ResultsAccessLambda; only the first file is passed to
 * XMLGenerationProcess.validateXMLResult, and a validation failure is shown with its message and
 * stack trace.
 */
package org.synorel.ibt.utilities.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.exception.XMLValidationException;
import org.synorel.ibt.delivery.server.controller.candidate.XMLGenerationProcess;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.str.StringHelper;

public class ValidateXMLServlet extends HttpServlet {

	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Without permission nothing is written.
		if (checkPermission()) {
			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head>");
			out.println("<title>Validate XML Results</title>");
			out.println("</head>");
			out.println("<body>");
			String candidateId = request.getParameter("candidate_id");
			String regSysId = request.getParameter("regSys_Id");
			List<String> fileList = null;
			try {
				S3ResultsAccessLambda s3ResultsAccess = new S3ResultsAccessLambda(false);
				fileList = s3ResultsAccess.getXmlGenFiles(candidateId, regSysId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fileList != null && fileList.size() != 0) {
				try {
					XMLGenerationProcess.validateXMLResult(candidateId, regSysId, new File(fileList.get(0)));
					out.println("<p>The XML result is validated.</p>");
				} catch (XMLValidationException xve) {
					out.println("<p><font color='#FF0000'>iBT XML Validation Exception:<br></font>");
					out.println(xve.getMessage() + "<br>");
					String trace = StringHelper.getStackTrace(xve);
					// Eight spaces become eight non-breaking spaces and newlines become <br>, so
					// the trace keeps its indentation inside HTML.
					trace = StringHelper.replace(trace, "        ", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
					trace = StringHelper.replace(trace, "\n", "<br>");
					out.println(trace + "</p>");
				}
			} else {
				out.println("<p>There is no XML results for candidate \"" + escapeHtml(candidateId) + "\".</p>");
			}
			out.println("</body>");
			out.println("</html>");
			out.flush();
		}
	}

	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Both the role check and a non-cloud server are required.
	 */
	private boolean checkPermission() {
		return IBTSecurityUtil.hasPermission("ACCSS_XML_GENRTION", new String[]{
				"level_4_role", "level_3_role",
				"level_2_role", "level_1_role"}) &&
		!ServerProperties.isServerCloudMode();

	}

}
