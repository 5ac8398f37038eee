/*
 * Renders a frame page for one loaded package and test set where an admin code picked from a
 * drop-down shows a link to its adjusted-date detail. doGet checks permission and that
 * CacheManager has the package loaded before generatePage runs. generatePage writes the select
 * list and calls outJScript, which emits a JavaScript array with one link per active admin plus a
 * setAdminData function. On load and on each change setAdminData puts adminList[selectedIndex][0]
 * into the acd_adjusted_date cell.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

public class AdminDataContentServlet extends HttpServlet {
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doGet(HttpServletRequest request,
					  HttpServletResponse response)
		throws ServletException, IOException {
		if (checkPermission()) {
			String pkgId = request.getParameter("package");
			String testSetId = request.getParameter("test_set_id");
			// A missing or unloaded package gets a plain message, which keeps generatePage and
			// outJScript from working on a null PackageAdminData.
			if (pkgId == null || CacheManager.getInstance().getLoadedPackage(pkgId) == null) {
				response.getWriter().println("Package not loaded: " + escapeHtml(pkgId));
				return;
			}
			generatePage(response, pkgId, testSetId);
		} else {
			response.getWriter().println("You are not authorized to access this resource");
		}
		
	}
	
	private void generatePage(HttpServletResponse response, String pkgId, String testSetId)
		throws ServletException, IOException {
		response.setContentType("text/html; charset=ISO-8859-1");
		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>Admin Data Content</title>");
		// Links on the page open in the frame named "main".
		out.println("<base target='main'>");
		outJScript(out, pkgId, testSetId);
		out.println("</head>");
		out.println("<body onload='setAdminData()'>");
		out.println("<form method='post' action='AdminDataContentServlet' name='acd_content'>");
		
		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		out.println("<table border='0' width='100%'>");
		out.println("<tr><td><b>" + escapeHtml(testSetId) + "</b></td></tr>");
		out.println("<tr><td><b>Admin Code</b>: <select size='1' name='admin_list' onChange='setAdminData()'>");
		// Option i lines up with adminList[i] in the script only while both getActiveAdmin calls
		// yield the same order.
		List<AdminData> adminList = pkgAdminData.getActiveAdmin();
		for (AdminData adminData: adminList) {
			out.println("<option value='" + adminData.getAdminCode() + "'>" + adminData.getAdminCode() + "</option>");
		}
		out.println("</select></td></tr>");
		out.println("<tr><td><hr size='1'></td></tr>");
		out.println("<tr><td id='acd_adjusted_date'>Admin Control Definition Adjusted Dates</td></tr>");
		out.println("</table>");
		out.println("</form>");
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}

	/**
	 * Writes one array entry per active admin holding an anchor to AdminDataDetailServlet, quoted
	 * for a JavaScript double-quoted string with a single-quoted href.
	 */
	private void outJScript(PrintWriter out, String pkgId, String testSetId) {
		out.println("<script>");

		PackageAdminData pkgAdminData = CacheManager.getInstance().getLoadedPackage(pkgId);
		List<AdminData> adminList = pkgAdminData.getActiveAdmin();
		out.println("var adminList = new Array();");
		TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
		
		for (int i = 0; i < adminList.size(); i++) {
			AdminData adminData = adminList.get(i);
			String adminCode = adminData.getAdminCode();
			ServerUtility.getAdminCacheAccess().getDeliveryTemplateList(testSetId, adminCode);
			out.println("adminList[" + i + "] = new Array();");
			// Package and test-set ids are URL-encoded; the ACD version comes from the test set's
			// admin data for this admin code.
			out.println("adminList[" + i + "][0] = \"<a href='AdminDataDetailServlet?package=" + encodeParam(pkgId) + 
						"&test_set_id=" + encodeParam(testSetId) +
						"&admin_code=" + adminCode + 
						"&xml=ACDDATE" +
						"&acd_version=" + testSetAdminData.getACDVersion(adminCode) +
						"'>Admin Control Definition Adjusted Dates" + "</a>\";");
		}
		// Reads the selected option index from the acd_content form and shows the matching link.
		out.println("function setAdminData() {");
		out.println("  var admIndex = acd_content.admin_list.selectedIndex;");
		out.println("  var acdDate = document.getElementById('acd_adjusted_date');");
		out.println("  acdDate.innerHTML = adminList[admIndex][0];");
		out.println("}");
		out.println("</script>");
	}
	
	private int getMaxNumDeliveryTemplate(String testSetId, List<AdminData> adminList) {
		int num = 0;
		for (AdminData adminData: adminList) {
			List<String> dtList = ServerUtility.getAdminCacheAccess().getDeliveryTemplateList(testSetId, adminData.getAdminCode());
			if (num < dtList.size()) {
				num = dtList.size();
			}
		}
		return num;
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
	 * URL-encodes as UTF-8; every Java platform supports UTF-8, so the exception is wrapped rather
	 * than declared.
	 */
	private static String encodeParam(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Requires the cache-management permission for level_4_role.
	 */
	public boolean checkPermission() {
		return IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", new String[]{"level_4_role"});
	}
}
