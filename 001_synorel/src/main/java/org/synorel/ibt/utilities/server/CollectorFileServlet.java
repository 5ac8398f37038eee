/*
 * Lists collector files as an HTML page of download links for users holding a collector
 * permission. doGet checks the permission and walks the collector directory for files whose
 * canonical path contains the center ID. It narrows that list by date and prints one link per
 * match under the collector URL. The static listFiles path is separate: it builds relative names
 * joined with '/' and can filter them by a registration system ID.
 */
package org.synorel.ibt.utilities.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.lang.ArrayUtil;

public class CollectorFileServlet extends HttpServlet {

    /**
     * Only a permission failure ends early, returning with nothing written; otherwise a page is
     * always produced, holding either a link list or a not-found message.
     */
    @Override
    /**
     * API: presents Collector File in a HTML form
     * @param request {@link HttpServletRequest}
     * @param response {@link HttpServletResponse}
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // permission check
        if (!checkPermission()) {
            return;
        }

        String centerId = request.getParameter("center_id");
        String dateId = request.getParameter("date_id");
        // Canonicalised so that its path length can be used below to cut the directory prefix off
        // each canonical file path.
        File file = new File(ServerProperties.getCollectorDirectory()).getCanonicalFile();

        response.setContentType("text/html; charset=ISO-8859-1");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Collector Files</title>");
        out.println("</head>");

        out.println("<body>");
        // Matching is a plain substring test on the whole canonical path, so a center ID can match
        // any directory or file name part, not only a center folder.
        ArrayList<File> centerFile = recurisveListFiles(file, centerId);
        // Narrows the list to paths that also contain dateId. A null dateId keeps every file.
        ArrayList<File> list = filterby(centerFile, dateId);
        if (list != null && list.size() > 0) {
            out.println("<p>Collector file results for \"" + escapeHtml(centerId) + (dateId == null ? "\":" : ":" + escapeHtml(dateId) + "\":</p>"));
            out.println("<ul>");
            // Each link is the collector URL, a slash and the trimmed name, and the same trimmed
            // name is used as the visible link text.
            String fileLinkPrefix = "<li><a href=\"" + ServerProperties.getCollectorURL() + "/";
            String fileLinkSuffix1 = "\">";
            String fileLinkSuffix2 = "</a></li>";
            for (File collectorFilename : list) {
                String fullName = collectorFilename.getCanonicalPath();
                // The link text starts at the first occurrence of dateId in the full path, or is the
                // path relative to the collector directory when no dateId is given. For
                // example, "/c/2020/x.zip" with dateId "2020" gives "2020/x.zip".
                String neededName = dateId == null ? fullName.substring(file.getPath().length() + 1) : fullName.substring(fullName.toString().indexOf(dateId));
                out.println(fileLinkPrefix + neededName + fileLinkSuffix1 + neededName + fileLinkSuffix2);
            }
            out.println("</ul>");
            out.println("<p>Note: to download a collector file (with zip extension): move the mouse to the file you want to download, and press RIGHT mouse button, then select \"Save Target/Link As...\".</p>");
        } else {
            out.println("<p>No collector files found for Center ID: \"" + escapeHtml(centerId) + (dateId == null ? "\"" : "\" and Date \"" + escapeHtml(dateId) + "\"</p>"));
        }
        out.println("</body>");
        out.println("</html>");
        out.flush();
    }

    /** Escapes request values before they are echoed into the HTML page. */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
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
     * Delegates to the security utility with one permission name and five role names; doGet sends
     * nothing when this returns false.
     */
    public boolean checkPermission() {
        return IBTSecurityUtil.hasPermission("ACCSS_COLLECTOR_UPLD_SRCH", new String[] { "level_4_role", "level_3_role", "level_2_role", "level_1_role", "ibt_ts_role" });
    }

    /**
     * Returns a new list in the original order and leaves the input list untouched.
     */
    private ArrayList<File> filterby(ArrayList<File> centerFile, String dateId) throws IOException {
        ArrayList<File> ret = new ArrayList<File>();
        for (File file : centerFile) {
            if (dateId == null || file.getCanonicalPath().contains(dateId)) {
                ret.add(file);
            }
        }
        return ret;
    }

    /**
     * Returns names relative to dirFile, each joined with '/', for every file whose canonical path
     * contains subString; a null or empty regSysId skips the second filter. For example, a file at
     * dirFile/a/b.zip is reported as a/b.zip.
     */
    static String[] listFiles(File dirFile, String subString, String regSysId) throws IOException {
        ArrayList<String> rawList = new ArrayList<String>(Arrays.asList(recurisveListFiles(dirFile, "", subString)));
        if (regSysId == null || regSysId.equals("")) {
            return rawList.toArray(new String[0]);
        } else {
            return filterByRegSysID(rawList, regSysId);
        }
    }

    private static String[] recurisveListFiles(File dirFile, String relativeBase, String subString) throws IOException {
        String[] ret = new String[0];
        // A missing path or a plain file yields an empty result rather than an error.
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] list = dirFile.listFiles();
            for (File file : list) {
                if (file.isFile()) {
                    if (file.getCanonicalPath().indexOf(subString) != -1) {
                        // Names use '/' whatever the platform separator is, while the match itself
                        // is made on the canonical path.
                        ret = (String[]) ArrayUtil.add(ret, relativeBase + file.getName());
                    }
                } else if (file.isDirectory()) {
                    ret = (String[]) ArrayUtil.concat(ret, recurisveListFiles(file, relativeBase + file.getName() + "/", subString));
                }
            }
        }
        return ret;
    }

    /**
     * Same walk as the String overload, but keeps the File objects themselves for doGet.
     */
    private static ArrayList<File> recurisveListFiles(File dirFile, String centerId) throws IOException {
        ArrayList<File> ret = new ArrayList<File>();
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] list = dirFile.listFiles();
            for (File file : list) {
                if (file.isFile()) {
                    if (file.getCanonicalPath().indexOf(centerId) != -1) {
                        ret.add(file);
                    }
                } else if (file.isDirectory()) {
                    ret.addAll(recurisveListFiles(file, centerId));
                }
            }
        }
        return ret;
    }

    /**
     * Walks from the end so that removals do not shift the entries still to be visited; the given
     * list is changed in place and also returned as an array.
     */
    static String[] filterByRegSysID(ArrayList<String> list, String regSysId) {
        for (int i = list.size() - 1; i > -1; i--) {
            String filepath = list.get(i);
            if (filepath.indexOf(regSysId) == -1) {
                list.remove(filepath);
            }
        }

        return list.toArray(new String[0]);
    }
}
