/*
 * Renders, for permitted users, a table of every package from ServerUtility.getAllLoadedPackages,
 * showing its instance id and a link to that instance's master server. A total count and a count
 * per instance follow the table. A GET sorts by instance id, and the form's Refresh button posts
 * sort_by back to doPost, which hands it to the same generatePage. The sort order is fixed for the
 * request by the captured sortBy value, and the per-instance totals are gathered in a map while
 * the rows are written.
 */
package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageMasterListServlet extends HttpServlet {
    private static final Logger Log = LoggerFactory.getLogger(PackageMasterListServlet.class);

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (checkPermission()) {
            // A GET carries no sort choice, so it uses instance_id, which also marks that option
            // selected.
            generatePage(response, "instance_id");
        } else {
            response.getWriter().println("You are not authorized to access this resource");
        }
    }

    /**
     * Passes this page's permission code with level_4_role as the only role.
     */
    public boolean checkPermission() {
        return IBTSecurityUtil
            .hasPermission("ACCSS_MSTR_PKG_LST", new String[] { "level_4_role", });
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (checkPermission()) {
            generatePage(response, request.getParameter("sort_by"));
        } else {
            response.getWriter().println("You are not authorized to access this resource");
        }
    }
    
    private void generatePage(HttpServletResponse response, String sortBy) throws IOException {
        response.setContentType("text/html; charset=ISO-8859-1");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Package Information</title>");
        out.println("</head>");
        out.println("<body topmargin='10' leftmargin='20' onLoad='parent.title.location.replace(\"server_util/title.jsp?header=iBT Server Utilities - Master Package List\")'>");
        List<PackageAdminData> packageList = ServerUtility.getAllLoadedPackages();
        // Sorts the returned list in place, and the comparator reads sortBy on every comparison.
        // "package_id" orders rows by package id, and any other value orders them by instance id.
        Collections.sort(packageList, new Comparator<PackageAdminData>() {
            public int compare(PackageAdminData o1, PackageAdminData o2) {
                if (sortBy.equals("package_id"))
                    return o1.getPkgId().compareTo(o2.getPkgId());
                else
                    return o1.getInstanceId().compareTo(o2.getInstanceId());
            } 
        });
        out.println("<form method='post' action='PackageMasterListServlet' name='pkg_master_list'>");
        out.println("<table border='0' width='100%'>");
        out.println("<tr>");
        out.println("<td colspan='3'>Sort by:&nbsp;<select name='sort_by'>");
        String pkgSelected = "";
        // Marks whichever option equals sortBy, so the user's choice is shown again after the
        // round trip.
        if (sortBy.equals("package_id"))
            pkgSelected = " selected";
        out.println("<option value='package_id'" + pkgSelected + ">Package ID</option>");
        String idSelected = "";
        if (sortBy.equals("instance_id"))
            idSelected = " selected";
        out.println("<option value='instance_id'" + idSelected + ">Instance ID</option>");
        out.println("</select>&nbsp;<input name='refresh' type='submit' value='Refresh'></td>");
        out.println("</tr>");
        out.println("<tr>");
        out.println("<th bgcolor='#DDDDDD'>Package ID</th>");
        out.println("<th bgcolor='#DDDDDD'>Instance ID</th>");
        out.println("<th bgcolor='#DDDDDD'>Master Server</th>");
        out.println("</tr>");
        // The colour flips before each row is written, so starting from grey makes the first row
        // plain and the second grey, alternating from there.
        String bgcolor = " bgcolor='#E4E4E4'";
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (PackageAdminData adminData : packageList) {
            if (bgcolor.equals(" bgcolor='#E4E4E4'"))
                bgcolor ="";
            else
                bgcolor =" bgcolor='#E4E4E4'";
            out.println("<tr>");
            // Package id, instance id and URL are HTML-escaped before being written.
            out.println("<td " + bgcolor + ">" + escapeHtml(adminData.getPkgId()) + "</td>"); 
            out.println("<td " + bgcolor + ">" + escapeHtml(adminData.getInstanceId()) + "</td>");
            out.println("<td " + bgcolor + "><a href='http://" + escapeHtml(adminData.getInstanceURL()) + "/data' target='master'>" + escapeHtml(adminData.getInstanceURL()) + "</a></td>");
            out.println("</tr>");
            // Counts rows per instance id: a first occurrence stores 1 and later ones add 1, so
            // ids A, B, A give A=2 and B=1.
            Integer pkgCount = map.get(adminData.getInstanceId());
            if (pkgCount == null)
                map.put(adminData.getInstanceId(), 1);
            else
                map.put(adminData.getInstanceId(), pkgCount + 1);
        }
        out.println("<tr>");
        out.println("<td colspan='3'>&nbsp;</td>");
        out.println("</tr>");
        out.println("<tr>");
        out.println("<td colspan='3'>Total number of packages = " + packageList.size() + "</td>");
        out.println("</tr>");
        if (map.size()>0) {
            // HashMap iteration order is not defined, so the per-instance lines come out in no
            // particular order.
            for (String id : map.keySet()) {
                out.println("<tr>");
                out.println("<td colspan='3'>Total number of packages loaded on " + escapeHtml(id) + " = " + map.get(id) + "</td>");
                out.println("</tr>");
            }
        }
        out.println("</table>");
        out.println("</body>");
        out.println("</html>");
        out.flush();
    }

    /**
     * String.valueOf turns null into the text "null" before escaping. & is replaced first so that
     * the & in entities added by the later replacements is not encoded again.
     */
    private static String escapeHtml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
