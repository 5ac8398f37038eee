package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * This servlet shows the log of one result process log record, the "Log" link of
 * LocalServerResultProcessServlet (candidate_id, rg_id, sequence).
 */

public class LocalServerResultProcessLogServlet extends HttpServlet {

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (IBTSecurityUtil.hasPermission("ACCSS_LS_RSLT_PRCSS", new String[]{"level_4_role"})) {
			String candidateId = request.getParameter("candidate_id");
			String regSysId = request.getParameter("rg_id");
			int sequence = Integer.parseInt(request.getParameter("sequence"));

			ResultProcessLogData data = ServerUtility.getResult1AccessUtilities().getResultProcessLogData(candidateId,
					regSysId, sequence);

			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head>");
			out.println("<title>Result Process Log</title>");
			out.println("</head>");
			out.println("<body topmargin='10' leftmargin='20'>");
			if (data == null) {
				out.println("<p>No result process log " + sequence + " for candidate \"" + escapeHtml(candidateId) + ":"
						+ escapeHtml(regSysId) + "\"</p>");
			} else {
				out.println("<p><b>" + escapeHtml(candidateId) + ", " + escapeHtml(regSysId) + "</b> "
						+ escapeHtml(data.getResultDirectory()) + " (" + escapeHtml(data.getStatusText()) + ", "
						+ data.getUpdateTimestamp() + ")</p>");
				out.println("<pre>");
				out.println(escapeHtml(data.getLog()));
				out.println("</pre>");
			}
			out.println("<input type='button' value=' Close ' name='close' onClick='javascript:window.close()'>");
			out.println("</body>");
			out.println("</html>");
			out.flush();
		}
	}

	/**
	 * Escapes a value for output inside HTML text.
	 */
	private static String escapeHtml(String value)
	{
		if (value == null)
			return "";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
