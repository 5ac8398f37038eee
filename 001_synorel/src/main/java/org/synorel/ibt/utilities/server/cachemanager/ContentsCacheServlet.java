/*
 * Serves an HTML admin page that lists the contents held by the cache data manager, each with its
 * load time and whether CacheManager holds a package for that id. It also lets a user unload an
 * entry. GET and POST check the same permission first. GET only renders the page, while POST
 * purges the id sent in the hidden package_id field and then renders the refreshed list. The
 * page's script fills that field and posts the form back to this servlet, so the form name, the
 * field name and doPost's parameter must stay in step.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;

/**
 * Servlet to support the contents cache service
 * Display all loaded contents, and provide the capability to delete a loaded contents
 */
public class ContentsCacheServlet extends HttpServlet {
  /**
   * Main servlet method
   * 
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @exception ServletException
   * @exception IOException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // When the check fails, nothing is read from the cache, only a plain text line is written, and
    // the response keeps its default status.
    if (checkPermission()) {
      // Keys are package ids and values are load times in epoch milliseconds, which buildMainPage
      // turns into Timestamps.
      Map<String, Long> pkgInfoMap = CacheServiceHandler.getDataManager().getLoadedContentsInfo();
      buildMainPage(response, pkgInfoMap);
    }
    else {
      response.getWriter().println("You are not authorized to access this resource");
    }
  }
  
  /**
   * Check if the user has the permission
   * @return True if the user has permission
   */
  public boolean checkPermission() {
    // Both request methods call this before touching the cache, so changing the permission name or
    // role list changes access to listing and purging alike.
    return IBTSecurityUtil.hasPermission("ACCSS_CNTNTS_CCHE", new String[]{"level_4_role"});
  }
  
  /**
   * doPost() method
   * 
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @exception ServletException
   * @exception IOException
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (checkPermission()) {
      // The value comes from the hidden field set by unloadContents; a POST without that field
      // passes null to purgeContent.
      String pkgId = request.getParameter("package_id");
      CacheServiceHandler.getDataManager().purgeContent(pkgId);
      // The list is read again after the purge so the page shows the cache state that follows it.
      Map<String, Long> pkgInfoMap = CacheServiceHandler.getDataManager().getLoadedContentsInfo();
      buildMainPage(response, pkgInfoMap);
    }
    else {
      response.getWriter().println("You are not authorized to access this resource");
    }
  }
  
  /**
   * Build the main page to display the current contents in cache
   * 
   * @param response HttpServletResponse
   * @param pkgInfoMap Map of package id and the loaded timestamp
   * @exception IOException
   */
  private void buildMainPage(HttpServletResponse response, Map<String, Long> pkgInfoMap) throws IOException {
    response.setContentType("text/html; charset=ISO-8859-1");
    PrintWriter out = response.getWriter();
    out.println("<html><head>");
    out.println("<title>iBT Server Cache Management</title>");
    out.println("<script>");
    out.println("function unloadContents(pkgId) {");
    out.println("  var text = 'This will unload the package contents.\\nAre you sure to proceed with this option?'");
    out.println("  if (confirm(text)) {");
    // The script finds the form by its name cc_summary and the field by package_id; both must
    // match the form written below.
    out.println("    cc_summary.package_id.value=pkgId;");
    out.println("    cc_summary.submit();");
    out.println("  }");
    out.println("}");
    out.println("</script>");
    out.println("</head>");
    out.println("<body topmargin='10' leftmargin='15' "
              + "onLoad='parent.title.location.replace(\"server_util/title.jsp?header=iBT Server Utilities - Contents Cache\")'>");
    out.println("<form method='post' action='ContentsCacheServlet' name='cc_summary'>");
    out.println("<input type='hidden' name='package_id' value=''>");
    out.println("<table border='0' width='100%'>");
    out.println("<tr>");
    out.println("<th width='25%' bgcolor='#DDDDDD'>Package Id</th>");
    out.println("<th width='25%' bgcolor='#DDDDDD'>Load Timestamp</th>");
    out.println("<th width='25%' bgcolor='#DDDDDD'>Package Loaded</th>");
    out.println("<th width='25%' bgcolor='#DDDDDD'>Action</th>");
    out.println("</tr>");
    String bgcolor = "";
    int i = 0;
    // Rows follow the map's iteration order, and i alternates the colour: rows 0 and 2 get
    // #F2F2F2, row 1 gets #DDDDDD.
    for (String pkgId : pkgInfoMap.keySet()) {
      if (i % 2 == 0) {
        bgcolor = "#F2F2F2";
      }
      else {
        bgcolor = "#DDDDDD";
      }
      out.println("<tr>");
      out.println("<td width='25%' bgcolor='" + bgcolor + "'>" + pkgId + "</td>");
      out.println("<td width='25%' bgcolor='" + bgcolor + "'>" + new Timestamp(pkgInfoMap.get(pkgId)) + "</td>");
      boolean isPackageLoaded = CacheManager.getInstance().getLoadedPackage(pkgId) != null;
      out.println("<td width='25%' bgcolor='" + bgcolor + "'>" + isPackageLoaded + "</td>");
      // The Unload button appears only for ids with no loaded package; a loaded one gets an empty
      // cell and cannot be purged from this page.
      if (isPackageLoaded) {
        out.println("<td width='25%' bgcolor='" + bgcolor + "'>&nbsp;</td>");
      }
      else {
        out.println("<td width='25%' bgcolor='" + bgcolor + "'><input type='button' value='Unload' name='unload_button' "
                  + "onClick=\"unloadContents('" + pkgId + "')\"></td>");
      }
      out.println("</tr>");
      i = i + 1;
    }
    out.println("</table>");
    out.println("</form>");
    out.println("</body></html>");
    out.flush();
  }
}
