package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * Shows the admin data of a test set's administration that AdminDataContentServlet links to
 * (package, test_set_id, admin_code, acd_version): with xml=ACDDATE the adjusted dates (start and
 * end) of its admin control definition.
 */
public class AdminDataDetailServlet extends HttpServlet {

	public void doGet(HttpServletRequest request,
					  HttpServletResponse response)
		throws ServletException, IOException {
		if (IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", new String[]{"level_4_role"})) {
			String pkgId = request.getParameter("package");
			String testSetId = request.getParameter("test_set_id");
			String adminCode = request.getParameter("admin_code");
			String xml = request.getParameter("xml");
			String acdVersion = request.getParameter("acd_version");

			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head>");
			out.println("<title>Admin Data Detail</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<p><b>" + escapeHtml(pkgId) + " / " + escapeHtml(testSetId) + " / " + escapeHtml(adminCode)
					+ "</b> (ACD version " + escapeHtml(acdVersion) + ")</p>");
			if ("ACDDATE".equals(xml)) {
				List<Timestamp[]> dateList = ServerUtility.getAdminCacheAccess().getACDTimestamp(testSetId, adminCode);
				out.println("<table border='0' width='100%'>");
				out.println("<caption>Admin Control Definition Adjusted Dates</caption>");
				out.println("<tr>");
				out.println("<th bgcolor='#DDDDDD'><font size='2'>Start</font></th>");
				out.println("<th bgcolor='#DDDDDD'><font size='2'>End</font></th>");
				out.println("</tr>");
				for (int i = 0; i < dateList.size(); i++) {
					String bgcolor = (i % 2 == 0) ? "bgcolor='#F2F2F2'" : "bgcolor='#DDDDDD'";
					out.println("<tr>");
					out.println("<td " + bgcolor + " align='center'><font size='2'>" + dateList.get(i)[0] + "</font></td>");
					out.println("<td " + bgcolor + " align='center'><font size='2'>" + dateList.get(i)[1] + "</font></td>");
					out.println("</tr>");
				}
				out.println("</table>");
			} else {
				out.println("<p>No admin data " + escapeHtml(xml) + "</p>");
			}
			out.println("</body>");
			out.println("</html>");
			out.flush();
		} else {
			response.getWriter().println("You are not authorized to access this resource");
		}
	}

	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
