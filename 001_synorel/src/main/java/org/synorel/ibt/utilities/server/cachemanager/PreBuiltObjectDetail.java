/*
 * Renders a read-only HTML page describing one pre-built object cache, chosen by the package and
 * test_set_id request parameters. doGet checks permission, fetches the cache from CacheManager and
 * writes a summary table. The summary holds the three request values, escaped, and the cache's
 * status and load timestamp. A second table gets one row per parameter entry, where null text,
 * empty lists and zero numbers appear as blank cells.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.PreBuiltObjectCache;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;

@SuppressWarnings("serial")
public class PreBuiltObjectDetail extends HttpServlet {
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Builds the detail page for the cache named by the request. The isMultipleMetaForms parameter
	 * is only echoed in the summary and plays no part in choosing the cache.
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		if (checkPermission()) {
			// An absent parameter comes back as null and is passed unchanged to
			// getPreBuiltObjectCache.
			String pkgId = request.getParameter("package");	
			String testSetId = request.getParameter("test_set_id");
			String isMultipleMetaForms = request.getParameter("isMultipleMetaForms");

			PreBuiltObjectCache preBuiltObjectCache = CacheManager.getInstance().getPreBuiltObjectCache(pkgId, testSetId);
			// A null list is allowed here: the check further down then writes only the header row
			// of the detail table.
			List<PreBuildObjectData.Parameter> dataList = preBuiltObjectCache.getAllPreBuildObjectParam();

			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head>");
			out.println("<title>Pre-Built Object</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<h2 align='center'>Pre-Built Object</h2>");
			out.println("<table border='0' width='50%'>");
			out.println("<tr>");
			out.println("<td width='50%'>Package:</td>");
			// Request values are escaped because they come straight from the query string. Values
			// read from the cache are written unescaped.
			out.println("<td width='50%'>" + escapeHtml(pkgId) + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td width='50%'>Test Set (TSS):</td>");
			out.println("<td width='50%'>" + escapeHtml(testSetId) + "</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("<td width='50%'>MultipleMetaForms Attribute:</td>");
			out.println("<td width='50%'>" + escapeHtml(isMultipleMetaForms) + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td width='50%'>Status:</td>");
			out.println("<td width='50%'>" + preBuiltObjectCache.getStatusMessage() + "</td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td width='50%'>Load Timestamp:</td>");
			out.println("<td width='50%'>" + preBuiltObjectCache.getLoadTimestamp() + "</td>");
			out.println("</tr>");
			out.println("</table>");

			out.println("<table border='0' width='1600'>");
			out.println("<tr>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Object ID</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Object Version</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>System Version</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Form</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Item Table</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Attribute</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Weight</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Create Timestamp</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Start Timestamp</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>End Timestamp</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Size</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Compressed Size</font></th>");
			out.println("<th bgcolor='#DDDDDD'><font size='2'>Comments</font></th>");
			out.println("</tr>");

			if (dataList != null) {
				for (int i = 0; i<dataList.size(); i++) {
					String color;
					// Shading alternates on the list index, so row 0 is light (F2F2F2) and row 1
					// is darker (DDDDDD).
					if (i %2 == 0)
						color = "bgcolor='#F2F2F2'";
					else 
						color = "bgcolor='#DDDDDD'";

					out.println("<tr>");
					out.println("<td " + color + "><font size='2'>" 
							+ dataList.get(i).getObjectId() + "</font></td>");
					out.println("<td " + color + "><font size='2'>" 
							+ dataList.get(i).getObjectVersion() + "</font></td>");
					out.println("<td " + color + "><font size='2'>" 
							+ dataList.get(i).getSystemVersion() + "</font></td>");

					String s = "";
					// A null short form leaves the cell empty, so the page does not print "null".
					if (dataList.get(i).getShortForm() != null) {
						s = dataList.get(i).getShortForm();
					}
					out.println("<td " + color + "><font size='2'>" + s + "</font></td>");

					s = "";
					List<String> idList = dataList.get(i).getItemTableIdList();
					// Joins the item table ids with "<br>", then strips the trailing four
					// characters. For example, ["T1", "T2"] becomes "T1<br>T2".
					for (String id : idList) {
						s = s + id + "<br>";
					}
					if (s.length() > 0) {
						s = s.substring(0, s.length() - 4);
					}
					out.println("<td " + color + "><font size='2'>" 
							+ s + "</font></td>");

					s = "";
					if (dataList.get(i).getAttribute() != null) {
						String[] attributes = dataList.get(i).getAttribute();
						// Puts "<br>" only between elements by looping to length minus one and
						// appending the last element alone. For example, ["a", "b", "c"] gives
						// "a<br>b<br>c" with no trailing break.
						for (int j = 0; j< (attributes.length - 1); j++) {
							s = s + attributes[j] + "<br>";
						}
						s = s + attributes[attributes.length - 1];
					}
					out.println("<td " + color + "><font size='2'>" + s + "</font></td>");

					s = "";
					// A composite weight of zero is shown as an empty cell, not as "0".
					if (dataList.get(i).getCompositeWeight() != 0) {
						s = String.valueOf(dataList.get(i).getCompositeWeight());
					}
					out.println("<td " + color + "><font size='2'>" + s + "</font></td>");
					out.println("<td " + color + "><font size='2'>" 
							+ dataList.get(i).getCreateDateDisplay() + "</font></td>");
					out.println("<td " + color + "><font size='2'>" 
							+ dataList.get(i).getStartDateDisplay() + "</font></td>");
					out.println("<td " + color + "><font size='2'>" 
							+ dataList.get(i).getEndDateDisplay() + "</font></td>");
					// The ternary yields either an empty string or the size number, and string
					// concatenation turns either one into text. A size of zero therefore shows as
					// a blank cell; the next line treats the compressed size the same way.
					out.println("<td " + color + "><font size='2'>" + (dataList.get(i).getUncompressedSize() == 0 ? "" : dataList.get(i).getUncompressedSize()) + "</font></td>");
					out.println("<td " + color + "><font size='2'>" + (dataList.get(i).getCompressedSize() == 0 ? "" : dataList.get(i).getCompressedSize()) + "</font></td>");
					out.println("<td " + color + "><font size='2'>" 
							+ dataList.get(i).getDescription() + "</font></td>");
					out.println("</tr>");
				}
			}

			out.println("</table>");
			out.println("</body>");
			out.println("</html>");
			out.flush();
		} else {
			response.getWriter().println("You are not authorized to access this resource");
		}
	}

	/**
	 * doGet calls this before reading any parameters. It asks IBTSecurityUtil whether the caller
	 * has ACCSS_CCHE_MNGMNT for the level_4_role role.
	 */
	public boolean checkPermission() {
		return IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", new String[] { "level_4_role" });
	}

	//escapes request values echoed into the page; null is left as is
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// Replaces "&" first so the entities produced by the later replacements are not escaped a
		// second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
