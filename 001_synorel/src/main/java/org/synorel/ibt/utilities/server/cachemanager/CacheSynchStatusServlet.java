/*
 * Shows an HTML report of cache synchronization status for every server instance known to
 * CacheManager. The status map is keyed by instance and then by an inner key, and each StatusData
 * becomes one row with package-cache times and per-admin test-config times. While rows are
 * written, the servlet counts in how many instances each package has a last-access time and lists
 * those counts in a second table. Nothing is written without the cache-management permission.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.StatusData;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class CacheSynchStatusServlet extends HttpServlet {

	public void doGet(HttpServletRequest request,
					  HttpServletResponse response)
		throws ServletException, IOException {
		if (checkPermission()) {
			// Both levels are TreeMaps, so instances and their rows come out in sorted key order.
			TreeMap<String, TreeMap<String, StatusData>> statusList = CacheManager.getInstance().getCacheAccessInfo().getStatusMap();
			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head>");
			out.println("<title>Cache Synchronization Status</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<h2 align='center'>Cache Synchronization Status</h2>");
			out.println("<table border='0' width='100%'>");
			out.println("<tr>");
			out.println("<th width='3%' rowspan='2' bgcolor='#DDDDDD'>&nbsp;</th>");
			out.println("<th width='22%' rowspan='2' bgcolor='#DDDDDD'>Package</th>");
			out.println("<th width='45%' colspan='3' bgcolor='#DDDDDD'>Package Cache</th>");
			out.println("<th width='30%' colspan='2' bgcolor='#DDDDDD'>Test Config/Admin Cache</th>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th width='15%' bgcolor='#DDDDDD'>Synchronized</th>");
			out.println("<th width='15%' bgcolor='#DDDDDD'>Verified</th>");
			out.println("<th width='15%' bgcolor='#DDDDDD'>Last Access</th>");
			out.println("<th width='15%' bgcolor='#DDDDDD'>Synchronized</th>");
			out.println("<th width='15%' bgcolor='#DDDDDD'>Verified</th>");
			out.println("</tr>");
			Map<String, Integer> countMap = new HashMap<String, Integer>();
			if (statusList.size() > 0) {
				int i = 0;
				for (String instance : statusList.keySet()) {
					String color;
					// Instance blocks alternate two background colors; every row of one instance
					// takes that instance's color.
					if (i % 2 == 0) {
						color = "bgcolor='#F2F2F2'";
					} else {
						color = "bgcolor='#DDDDDD'";
					}
					i ++;
					out.println("<tr>");
					// Links to the CacheManagerServlet page on that instance's host, opening in
					// the client_cache window.
					out.println("<td width='100%' " + color + " colspan=7>Instance: <a href='http://" +
								instance + "/data/index.jsp?page=CacheManagerServlet' target='client_cache'>" +
										 instance + "<a></td>");
					out.println("</tr>");
					TreeMap<String, StatusData> list = statusList.get(instance);
					for (String key : list.keySet()) {
						StatusData data = list.get(key);
						out.println("<tr>");
						out.println("<td width='2%' " + color + ">&nbsp;</td>");
						out.println("<td width='22%' " + color + "><font size='2'>" + data.getPkgId() + "</font></td>");
						out.println("<td width='15%' " + color + " align='right'><font size='2'>" + data.getPackageSynchString() + "</font></td>");
						out.println("<td width='15%' " + color + " align='right'><font size='2'>" + data.getPackageVerifiedString() + "</font></td>");
						out.println("<td width='15%' " + color + " align='right'><font size='2'>" + data.getPkgLastAccessString() + "</font></td>");
						// "&nbsp;" is the blank last-access value, so only packages with a
						// recorded access add to the count, once per instance.
						if (!data.getPkgLastAccessString().equals("&nbsp;")) {
							Integer count = countMap.get(data.getPkgId());
							if (count == null) {
								countMap.put(data.getPkgId(), 1);
							} else {
								countMap.put(data.getPkgId(), count.intValue() + 1);
							}
						}
						Map<String, Long> testConfigSynchMap = data.getTestConfigSynchTimestamp();
						if (testConfigSynchMap.size() > 0) {
							String s = "";
							for (String adminCode : testConfigSynchMap.keySet()) {
								// The map values are epoch milliseconds, shown through Timestamp's
								// string form.
								s += adminCode + ": " + new Timestamp(testConfigSynchMap.get(adminCode)) + "<br>";
							}
							// Drops the trailing "<br>" (4 chars), so "A: t1<br>B: t2<br>" becomes
							// "A: t1<br>B: t2".
							s = s.substring(0, s.length() - 4);
							out.println("<td width='15%' " + color + " align='right'><font size='2'>" + s + "</font></td>");
						} else {
							out.println("<td width='15%' " + color + ">&nbsp;</td>");
						}
						Map<String, Long> testConfigVerifiedMap = data.getTestConfigVerifiedTimestamp();
						if (testConfigVerifiedMap.size() > 0) {
							String s = "";
							for (String adminCode : testConfigVerifiedMap.keySet()) {
								s += adminCode + ": " + new Timestamp(testConfigVerifiedMap.get(adminCode)) + "<br>";
							}
							s = s.substring(0, s.length() - 4);
							out.println("<td width='15%' " + color + " align='right'><font size='2'>" + s + "</font></td>");
						} else {
							out.println("<td width='15%' " + color + ">&nbsp;</td>");
						}
						out.println("</tr>");
					}
				}
			}
			out.println("</table>");
			out.println("<br>");
			// The load-on-demand table only appears when some package had a last-access time; its
			// rows follow HashMap order.
			if (countMap.size() > 0) {
				out.println("<div align='center'>");
				out.println("<table border='0' width='60%'>");
				out.println("<caption>Load-on-Demand Package Status</caption>");
				out.println("<tr>");
				out.println("<th bgcolor='#DDDDDD'>Package</th>");
				out.println("<th bgcolor='#DDDDDD'>Loaded Count</th>");
				out.println("</tr>");
				int i = 0;
				for (String pkgId : countMap.keySet()) {
					String color;
					if (i % 2 == 0) {
						color = "bgcolor='#F2F2F2'";
					} else {
						color = "bgcolor='#DDDDDD'";
					}
					i ++;
					out.println("<tr>");
					out.println("<td " + color + "><font size='2'>" + pkgId + "</font></td>");
					out.println("<td " + color + "><font size='2'>" + countMap.get(pkgId) + "</font></td>");
					out.println("</tr>");
				}
				// The note about how counts are made is only shown when the cache option is
				// MASTER.
				if (ServerProperties.getCacheOption().equals("MASTER")) {
					out.println("<tr>");
					out.println("<td colspan='2'>Note: the \"Loaded Count\" is the total count which the last access timestamp is not blank.</td>");
					out.println("<tr>");
				}
				out.println("</div>");
				out.println("</table>");
			}
			out.println("</body>");
			out.println("</html>");
			out.flush();
		}
	}
	
	/**
	 * Requires the cache-management permission for level_4_role.
	 */
	public boolean checkPermission() {
		return IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", new String[]{"level_4_role"});
	}
}
