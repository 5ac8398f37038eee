/*
 * Serves an HTML page showing the cached test configuration for one package and test set, and only
 * to callers who pass checkPermission. A GET request picks a default admin code. It takes the
 * earliest admin entry of the package, ordered by adjusted start, then end, then create time. If
 * the package has no admin entries, it takes the earliest blocked form of the test set instead. A
 * POST request takes the code chosen in the page's own dropdown, which submits the form when it
 * changes. Both requests call generatePage, which reads the package from CacheManager, sorts its
 * lists and prints a header table and one row per delivery weight.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.FormBlockInfo;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.TestConfigCache;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;

/**
 * No instance fields are declared, so concurrent requests sharing one servlet instance keep all
 * their state in locals.
 */
public class TestConfigDetail extends HttpServlet {
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The role check runs on every request. When it fails, the response is a plain text line,
		// and neither sendError nor setStatus is called.
		if (this.checkPermission() == true) {
			String pkgId = request.getParameter("package");
			String testSetId = request.getParameter("test_set_id");

			// A missing package parameter skips the cache lookup. An unloaded package reaches the
			// same early exit, and generatePage, given a null adminCode, prints the no-data page.
			PackageAdminData pkgAdminData = pkgId == null ? null : CacheManager.getInstance()
					.getLoadedPackage(pkgId);
			if (pkgAdminData == null) {
				this.generatePage(response, pkgId, testSetId, null);
				return;
			}
			// Collections.sort below reorders, in place, whatever list getAdminList returns.
			List<AdminData> adminDataList = pkgAdminData.getAdminList();

			String adminCode = null;
			if (adminDataList.size() > 0) {
				//sort the test configs by startDate, then endDate, then createdDate
				Collections.sort(adminDataList, new Comparator<AdminData>() {
					@Override
					public int compare(AdminData admin1, AdminData admin2) {

						// The getters are compared with != and then boxed for compareTo. For
						// example, two entries that both start at 1000 and end at 2000 and 1500
						// compare on the end date, so the 1500 entry sorts first. Only a full tie
						// on both dates falls through to create time.
						if (admin1.getAdjAdminStartDate() != admin2
								.getAdjAdminStartDate()) {
							return new Long(admin1.getAdjAdminStartDate())
									.compareTo(admin2.getAdjAdminStartDate());
						} else if (admin1.getAdjAdminEndDate() != admin2
								.getAdjAdminEndDate()) {
							return new Long(admin1.getAdjAdminEndDate())
									.compareTo(admin2.getAdjAdminEndDate());
						} else {
							return new Long(admin1.getCreateTime())
									.compareTo(admin2.getCreateTime());
						}
					}
				});
				// After sorting, index 0 holds the entry with the earliest adjusted start, and
				// that entry's code becomes the default selection.
				adminCode = adminDataList.get(0).getAdminCode();
			} else {
				//sort the form block by startDate, then endDate
				List<FormBlockInfo> blockDataList = pkgAdminData
						.getTestSetAdminData(testSetId).getBlockFormList();

				// This branch is reached only when the package has no admin entries, so the
				// default falls back to the blocked forms of the requested test set. A full tie
				// returns 0, and because Collections.sort is stable, tied blocks keep their
				// incoming order.
				Collections.sort(blockDataList, new Comparator<FormBlockInfo>() {
					@Override
					public int compare(FormBlockInfo admin1, FormBlockInfo admin2) {
						if (admin1.getStartDate() != admin2.getStartDate()) {
							return new Long(admin1.getStartDate())
									.compareTo(admin2.getStartDate());
						} else if (admin1.getEndDate() != admin2.getEndDate()) {
							return new Long(admin1.getEndDate())
									.compareTo(admin2.getEndDate());
						}
						return 0;
					}
				});

				// An empty block list leaves adminCode null, which makes generatePage print the
				// no-data page.
				if (blockDataList.size() > 0) {
					adminCode = blockDataList.get(0).getFormBlockId();
				}
			}

			this.generatePage(response, pkgId, testSetId, adminCode);
		} else {
			PrintWriter out = response.getWriter();
			out.println("You are not authorized to access this resource");
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (this.checkPermission() == true) {
			String pkgId = request.getParameter("package");
			String testSetId = request.getParameter("test_set_id");
			// admin_code comes from the dropdown that generatePage renders, so a POST re-renders
			// the same package and test set with the newly chosen entry.
			String adminCode = request.getParameter("admin_code");

			this.generatePage(response, pkgId, testSetId, adminCode);
		} else {
			PrintWriter out = response.getWriter();
			out.println("You are not authorized to access this resource");
		}
	}

	private void generatePage(HttpServletResponse response, String pkgId,
			String testSetId, String adminCode) throws IOException {
		// The content type is set before getWriter, so the writer encodes with ISO-8859-1.
		response.setContentType("text/html; charset=ISO-8859-1");
        PrintWriter out = response.getWriter();

        out.println("<html>");
        out.println("<head>");
        out.println("<title>Test Configuration</title>");
        out.println("</head>");
        out.println("<body>");

        out.println("<h2" + " align='center'>Test Configuration" + "</h2>");
        
        PackageAdminData pkgAdminData = pkgId == null || adminCode == null ? null : CacheManager.getInstance()
				.getLoadedPackage(pkgId);
        // Returning here keeps a null adminCode, or a package that is not loaded, away from the
        // cache lookups and the startsWith call below.
        if (pkgAdminData == null) {
        	out.println("<p>There is no test configuration data !</p>");
        	out.println("</body>");
            out.println("</html>");
            out.flush();
        	return;
        }

		// The lists are sorted again here because the POST path reaches this method without
		// sorting, and the dropdown order below follows these lists.
		List<AdminData> adminDataList = pkgAdminData.getAdminList();
        //sort the test configs by startDate, then endDate, then createdDate
        Collections.sort(adminDataList, new Comparator<AdminData>() {
        	@Override
        	public int compare(AdminData admin1, AdminData admin2) {
        		
        		if (admin1.getAdjAdminStartDate() != admin2.getAdjAdminStartDate()) {
        			return new Long(admin1.getAdjAdminStartDate()).compareTo(admin2.getAdjAdminStartDate());
        		} else if (admin1.getAdjAdminEndDate() != admin2.getAdjAdminEndDate()) {
        			return new Long(admin1.getAdjAdminEndDate()).compareTo(admin2.getAdjAdminEndDate());
        		} else {
        			return new Long(admin1.getCreateTime()).compareTo(admin2.getCreateTime());
        		}
        	}
        });
		
		List<FormBlockInfo> blockDataList = pkgAdminData.getTestSetAdminData(testSetId).getBlockFormList();
        //sort the form block by startDate, then endDate
        Collections.sort(blockDataList, new Comparator<FormBlockInfo>() {
        	@Override
        	public int compare(FormBlockInfo admin1, FormBlockInfo admin2) {
        		if (admin1.getStartDate() != admin2.getStartDate()) {
        			return new Long(admin1.getStartDate()).compareTo(admin2.getStartDate());
        		} else if (admin1.getEndDate() != admin2.getEndDate()) {
        			return new Long(admin1.getEndDate()).compareTo(admin2.getEndDate());
        		}
        		return 0;
        	}
        });

        // The config cache is keyed by package and test set. getTestConfigData may yield null, and
        // both the Version cell and the weight rows check for that.
        TestConfigCache testConfigCache = CacheManager.getInstance()
				.getTestConfigCache(pkgId, testSetId);

		AdminData adminData = null;
		FormBlockInfo blockData = null;
		TestConfigData testConfigData = testConfigCache
				.getTestConfigData(adminCode);

		// Codes beginning with "Blocked Forms" are looked up among the form block ids, and all
		// other codes among the admin entries. Only one of adminData and blockData is set, and the
		// cells below read adminData when it is non-null and blockData otherwise.
		if (adminCode.startsWith("Blocked Forms")) {
			blockData = this.getBlockFormData(blockDataList, adminCode);
		} else {
			adminData = this.getTestAdminInfoData(adminDataList, adminCode);
		}

		// The hidden fields carry the package and test set back on submit, so doPost can rebuild
		// the page with only admin_code changed.
		out.println("<form method='post' action='TestConfigDetail' name='test_config_detail'>");
		out.println("<input type='hidden' name='package' value='" + escapeHtml(pkgId) + "'>");
		out.println("<input type='hidden' name='test_set_id' value='" + escapeHtml(testSetId) + "'>");

		//display header
		out.println("<div align='center'>");
        out.println("<table border='0' width='100%'>");
        
        out.println("<tr>");
        out.println("<td width='20%' align='right'>" + "<b>Package:&nbsp;</b>"+ "</td>");
        out.println("<td width='30%'>" + escapeHtml(pkgId) + "</td>");
        out.println("<td width='20%' align='right'>" + "<b>Admin Code:&nbsp;</b>"+ "</td>");
        // The options list the admin codes first and then the form block ids, each group in its
        // sorted order. The option whose value equals adminCode is marked selected.
        out.println("<td width='30%'>" + "<select size='1' name='admin_code' onChange='submit()'>");
		for (AdminData data : adminDataList) {
			if (data.getAdminCode().equals(adminCode)) {
				out.println("<option value='" + data.getAdminCode()
						+ "' selected>" + data.getAdminCode() + "</option>");
			} else {
				out.println("<option value='" + data.getAdminCode() + "'>"
						+ data.getAdminCode() + "</option>");
			}
		}
		for (FormBlockInfo data : blockDataList) {
			if (data.getFormBlockId().equals(adminCode)) {
				out.println("<option value='" + data.getFormBlockId()
						+ "' selected>" + data.getFormBlockId() + "</option>");
			} else {
				out.println("<option value='" + data.getFormBlockId() + "'>"
						+ data.getFormBlockId() + "</option>");
			}
		}
		out.println("</select>" + "</td>");
		out.println("</tr>");
		
		out.println("<tr>");
        out.println("<td width='20%' align='right'>" + "<b>Test Set (TSS):&nbsp;</b>"+ "</td>");
        out.println("<td width='30%'>" + escapeHtml(testSetId) + "</td>");
		out.println("<td width='20%' align='right'>" + "<b>Load Timestamp:&nbsp;</b>"+ "</td>");
        TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
        // When the test config load string is empty, the block form load timestamp is shown
        // instead.
        String tcTime = testSetAdminData.getTestConfigLoadedString();
        if (tcTime.length() == 0)
        	tcTime = testSetAdminData.getBlockFormLoadedTimestampString();
        out.println("<td width='30%'>" + tcTime + "</td>");
		out.println("</tr>");
		
		out.println("<tr>");
        out.println("<td width='20%' align='right'>" + "<b>Start Timestamp:&nbsp;</b>"+ "</td>");
        // Start and end come from the admin entry's adjusted dates, or else from the blocked
        // form's own dates.
        out.println("<td width='30%'>" + (adminData != null ? adminData.getAdjAdminStartDateString() : (blockData.getStartDateString())) + "</td>");
		out.println("<td width='20%' align='right'>" + "<b>End Timestamp:&nbsp;</b>"+ "</td>");
        out.println("<td width='30%'>" + (adminData != null ? adminData.getAdjAdminEndDateString() : (blockData.getEndDateString())) + "</td>");
		out.println("</tr>");
		
		out.println("<tr>");
        out.println("<td width='20%' align='right'>" + "<b>Admin Name:&nbsp;</b>"+ "</td>");
        // A null name from either source prints as an empty cell rather than "null".
        String adminName = (adminData != null ? (adminData.getAdminName() == null ? "" : adminData.getAdminName()) : (blockData.getFormBlockName() == null ? "" : blockData.getFormBlockName()));
        out.println("<td width='30%'>" + adminName + "</td>");
		out.println("<td width='20%' align='right'>" + "<b>Version:&nbsp;</b>"+ "</td>");
		// The version shown is taken from the first delivery weight only.
		if (testConfigData != null)
			out.println("<td width='30%'>" + testConfigData.getDeliveryWeights().get(0).getVersion() + "</td>");
		else
			out.println("<td width='30%'>&nbsp;</td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</div>");
		out.println("</form>");
		
		//display test config detail
		out.println("<table border='0' width='100%'>");
		
		out.println("<tr>");
        out.println("<th bgcolor='#DDDDDD'>" + "Constraint" + "</th>");
        out.println("<th bgcolor='#DDDDDD'>" + "Form" + "</th>");
		out.println("<th bgcolor='#DDDDDD'>" + "Weight" + "</th>");
		out.println("<th bgcolor='#DDDDDD'>" + "Timestamp" + "</th>");
		out.println("<th bgcolor='#DDDDDD'>" + "Comments" + "</th>");
		out.println("</tr>");
		
		if (testConfigData != null) {
			List<DeliveryWeight> dataList = testConfigData.getDeliveryWeights();
			for (int i = 0; i < testConfigData.getDeliveryWeights().size(); i++) {
				String color;
				// Rows alternate shades by index. Row 0 gets the lighter F2F2F2, row 1 gets
				// DDDDDD, which matches the header, and so on.
				if (i%2 == 0)
					color = "bgcolor='#F2F2F2'";
				else
					color = "bgcolor='#DDDDDD'";
				
				out.println("<tr>");
		        out.println("<td  " + color + ">" + dataList.get(i).getConstraint() + "</td>");
		        out.println("<td  " + color + ">" + dataList.get(i).getForm() + "</td>");
				out.println("<td  " + color + ">" + dataList.get(i).getWeight() + "</td>");
				// A null timestamp or comment prints as an empty cell.
				out.println("<td  " + color + ">" + (dataList.get(i).getCreateTimestamp() == null ? "" : dataList.get(i).getCreateTimestamp()) + "</td>");
				out.println("<td  " + color + ">" + (dataList.get(i).getComment() == null ? "" : dataList.get(i).getComment()) + "</td>");
				out.println("</tr>");
			}
		}

		out.println("</table>");
		out.println("</body>");
        out.println("</html>");

        // Flushing pushes the finished page to the client, as the no-data branch also does before
        // it returns.
        out.flush();
	}

	/**
	 * This is a linear scan that returns the first entry whose code equals adminCode, or null when
	 * none matches.
	 */
	private AdminData getTestAdminInfoData(List<AdminData> dataList, String adminCode) {
		for (AdminData data : dataList) {
			if (data.getAdminCode().equals(adminCode))
				return data;
		}
		return null;
	}

	/**
	 * This scan works like getTestAdminInfoData but matches on form block id.
	 */
	private FormBlockInfo getBlockFormData(List<FormBlockInfo> dataList, String blockFormId) {
		for (FormBlockInfo data : dataList) {
			if (data.getFormBlockId().equals(blockFormId))
				return data;
		}
		return null;
	}

	/**
	 * Escapes the five HTML-special characters so the value can be placed in element text or a
	 * quoted attribute. For example, "a<b'" becomes "a&lt;b&#39;". A null value returns null,
	 * which prints as "null".
	 */
	private static String escapeHtml(String value) {
		if (value == null)
			return null;
		// The builder starts at the input length and grows as entities make the output longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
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
	 * Both doGet and doPost call this check on each request. It passes one permission key and a
	 * one-element role array to IBTSecurityUtil.hasPermission and returns that answer unchanged.
	 */
	public boolean checkPermission() {
		String[] allowedRoles = { "level_4_role" };
		return IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", allowedRoles);
	}
}
