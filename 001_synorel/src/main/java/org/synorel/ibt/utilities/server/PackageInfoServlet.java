/*
 * Serves an HTML page where a permitted user picks one loaded package from a drop-down and sees
 * that package's session parameters. A GET shows the first package in the cache's loaded-package
 * list, and passes null when that list is empty. Changing the selection auto-submits the form as a
 * POST, and its package_list value goes back into the same generatePage. generatePage looks up the
 * session parameters for the chosen id, writes the selector, and then writes either the parameter
 * rows or the lookup's error message. Package ids, parameter text and the error message pass
 * through escapeHtml before they are written.
 */
package org.synorel.ibt.utilities.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageInfoServlet extends HttpServlet {
    private static final Logger Log = LoggerFactory.getLogger(PackageInfoServlet.class);

    /**
     * Defaults to the first entry of the loaded-package list, so with packages loaded a GET shows
     * that one's details; an empty list passes null through to generatePage.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (checkPermission()) {
            List<PackageAdminData> packageList = ServerUtility.getCacheAccess().getLoadedPackages();
            if (packageList.size() > 0) {
                generatePage(response, packageList.get(0).getPkgId());
            } else {
                generatePage(response, null);
            }
        } else {
            response.getWriter().println("You are not authorized to access this resource");
        }
    }

    /**
     * Both doGet and doPost are gated on this check, which hands a permission code and five role
     * names to IBTSecurityUtil.hasPermission; a refused request gets a one-line plain message and
     * no page.
     */
    public boolean checkPermission() {
        return IBTSecurityUtil.hasPermission("ACCSS_PCKG_INFO", new String[] { "level_4_role", "level_3_role",
                "level_2_role", "level_1_role", "ibt_ts_role" });
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (checkPermission()) {
            // package_list is the name of the select, so this is the id the user picked;
            // onChange='submit()' posts it as soon as the choice changes.
            String pkgId = request.getParameter("package_list");
            generatePage(response, pkgId);
        } else {
            response.getWriter().println("You are not authorized to access this resource");
        }
    }

    private void generatePage(HttpServletResponse response, String pkgId) throws IOException {
        // The list is read again here, apart from doGet's read, to fill the drop-down.
        List<PackageAdminData> packageList = ServerUtility.getCacheAccess().getLoadedPackages();
        SessionParameters param = null;
        String msg = "";
        // If the lookup throws, param stays null and the exception's message is kept; that message
        // then replaces the parameter rows further down.
        try {
            param = ServerUtility.getCacheAccess().getSessionParameters(pkgId);
        } catch (Exception e) {
            msg = e.getMessage();
            Log.error("Package Info: getSessionParameters()", e);
        }

        response.setContentType("text/html; charset=ISO-8859-1");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Package Information</title>");
        out.println("</head>");
        // onLoad replaces the location of a frame named title in the parent window, so the page is
        // meant to sit in a frameset that has that frame.
        out.println("<body topmargin='10' leftmargin='20' onLoad='parent.title.location.replace(\"server_util/title.jsp?header=iBT Server Utilities - Package Information\")'>");
        out.println("<form method='post' action='PackageInfoServlet'>");
        out.println("<table border='0' width='100%'>");
        out.println("<tr>");
        out.println("<td width='100%' colspan='2'>Package: <select size='1' name='package_list' onChange='submit()'>");
        for (PackageAdminData pkgAdminData : packageList) {
            String pkgIdText = escapeHtml(pkgAdminData.getPkgId());
            // The raw id, not the escaped text, is compared with the requested id; a null pkgId
            // matches nothing, so no option is marked selected.
            if (pkgAdminData.getPkgId().equals(pkgId))
                out.println("<option value='" + pkgIdText + "' selected>" + pkgIdText + "</option>");
            else
                out.println("<option value='" + pkgIdText + "'>" + pkgIdText + "</option>");
        }
        out.println("</select></td>");
        out.println("</tr>");
        if (param != null) {
            out.println("<tr>");
            out.println("<td width='20%' bgcolor='#E4E4E4'><font size='2'><b>Admin Code:</b></font></td>");
            out.println("<td width='80%' bgcolor='#E4E4E4'><font size='2'>"
                    + (param.getAdminCode() == null ? "" : escapeHtml(param.getAdminCode())) + "</font></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<td width='20%'><font size='2'><b>Package Code:</b></font></td>");
            // A package code of 0 is shown as an empty cell.
            out.println("<td width='80%'><font size='2'>"
                    + (param.getPkgCode() == 0 ? "" : String.valueOf(param.getPkgCode())) + "</font></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<td width='20%' bgcolor='#E4E4E4'><font size='2'><b>Package Information:</b></font></td>");
            String displayInfo = "";
            // The description and the two dates are appended, each after " | ", only when a base
            // form template exists; without a template the cell stays empty even if the others are
            // set.
            if (param.getBaseFormTemplate() != null) {
                displayInfo = escapeHtml(param.getBaseFormTemplate());
                if (param.getPkgDesc() != null)
                    displayInfo += " | " + escapeHtml(param.getPkgDesc());
                if (param.getAdminStartDate() != null)
                    displayInfo += " | " + ServerUtility.getSimpleDateFormat(param.getAdminStartDate().getTime());
                if (param.getAdminEndDate() != null)
                    displayInfo += " | " + ServerUtility.getSimpleDateFormat(param.getAdminEndDate().getTime());
            }
            out.println("<td width='80%' bgcolor='#E4E4E4'><font size='2'>" + displayInfo + "</font></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<td width='20%'><font size='2'><b>Sub-form:</b></font></td>");
            String displayForm = "";
            if (param.getFormMapping() != null) {
                // formMapping is split into ";"-separated lines and each line into ","-separated
                // tokens, and every token is written followed by a comma. After three tokens, the
                // next one starts with <br> and the count restarts. For "a,b,c,d,e;f" the first
                // line builds "a,b,c,<br>d,e,".
                StringTokenizer st = new StringTokenizer(param.getFormMapping(), ";");
                displayForm = "<font size='2'>";
                while (st.hasMoreTokens()) {
                    String line = st.nextToken();
                    StringTokenizer st1 = new StringTokenizer(line, ",");
                    int count = 0;
                    while (st1.hasMoreTokens()) {
                        if (count < 3) {
                            displayForm += escapeHtml(st1.nextToken()) + ",";
                            count++;
                        } else {
                            displayForm += "<br>" + escapeHtml(st1.nextToken()) + ",";
                            count = 0;
                        }
                    }
                    // Replaces the line's trailing comma with <br>, so the example's first line
                    // becomes "a,b,c,<br>d,e<br>".
                    displayForm = displayForm.substring(0, displayForm.length() - 1) + "<br>";
                }
                // Strips the four-character <br> left by the last line before closing the font
                // tag; the example ends as "a,b,c,<br>d,e<br>f".
                displayForm = displayForm.substring(0, displayForm.length() - 4) + "</font>";
            }
            out.println("<td width='80%'>" + displayForm + "</td>");
            out.println("</tr>");
        } else {
            out.println("<tr>");
            // msg is still empty when the lookup returned null without throwing, so this row is
            // then blank.
            out.println("<td colspan='2'>" + escapeHtml(msg) + "</td>");
            out.println("</tr>");
        }
        out.println("</table>");
        out.println("</form>");
        out.println("</body>");
        out.println("</html>");
        out.flush();
    }

    /**
     * Maps each of & < > " ' to its entity in a single pass over the characters, so an entity it
     * emits is never escaped again; null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
}
