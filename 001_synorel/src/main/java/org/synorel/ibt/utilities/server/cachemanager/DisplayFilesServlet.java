/*
 * Renders an HTML table of the files on storage that belong to one loaded package, chosen by the
 * package request parameter. doGet checks the permission and looks the package up in CacheManager.
 * If the package is found, getAllFileInfo returns one pipe-separated string per file holding name,
 * timestamp, size and description. Each string is split on the pipe and its four parts are written
 * straight into table cells, so the parts may carry HTML such as &nbsp; and must not contain a
 * pipe themselves. A set of legend rows under the table explains the bracketed fields in the
 * descriptions.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSetAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.PackageFileAccessIF;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * Servlet class to support the display files functionality of the cache management
 */
public class DisplayFilesServlet extends HttpServlet {
  /**
   * Main servlet method
   * 
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @exception ServletException
   * @exception IOException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (checkPermission()) {
      // A missing parameter gives null, which skips the lookup and leads to the not-loaded
      // message.
      String pkgId = request.getParameter("package");
      // The package cache may be a Hashtable, which takes no null key.
      PackageAdminData pkgAdminData = pkgId == null ? null : CacheManager.getInstance().getLoadedPackage(pkgId);
      response.setContentType("text/html; charset=ISO-8859-1");
      PrintWriter out = response.getWriter();
      // An unknown or absent package ends the request with one plain line and no table; the id is
      // escaped because it comes from the request.
      if (pkgAdminData == null) {
        out.println("Package not loaded: " + escapeHtml(pkgId));
        out.flush();
        return;
      }
      out.println("<html><head>");
      out.println("<title>Display Files</title>");
      out.println("</head>");
      out.println("<body>");
      out.println("<div align='center'>");
      out.println("<center>");
      out.println("<table border='0' width='100%'>");
      // The caption goes through escapeHtml.
      out.println("<caption>" + escapeHtml(pkgId) + "</caption>");
      out.println("<tr>");
      out.println("<th bgcolor='#DDDDDD'><font size='2'>File Name</font></th>");
      out.println("<th bgcolor='#DDDDDD'><font size='2'>Timestamp</font></th>");
      out.println("<th bgcolor='#DDDDDD'><font size='2'>Size</font></th>");
      out.println("<th bgcolor='#DDDDDD'><font size='2'>Description</font></th>");
      out.println("</tr>");
      int count = 0;
      List<String> fileList = getAllFileInfo(pkgAdminData);
      for (String fileInfo : fileList) {
        String bgcolor;
        // count only drives the row colour: even rows get #F2F2F2 and odd rows #DDDDDD.
        if (count % 2 == 0) {
          bgcolor = "bgcolor='#F2F2F2'";
        }
        else {
          bgcolor = "bgcolor='#DDDDDD'";
        }
        count = count + 1;
        // The pipe is escaped because split takes a regex, and a bare | would split between every
        // character. s[0] to s[3] rely on each entry from getAllFileInfo having exactly four
        // fields.
        String[] s = fileInfo.split("\\|");
        out.println("<tr>");
        out.println("<td " + bgcolor + "><font size='2'>" + s[0] + "</font></td>");
        out.println("<td " + bgcolor + "><font size='2'>" + s[1] + "</font></td>");
        out.println("<td " + bgcolor + " align='right'><font size='2'>" + s[2] + "</font></td>");
        out.println("<td " + bgcolor + "><font size='2'>" + s[3] + "</font></td>");
        out.println("</tr>");
      }
      out.println("<tr colspan='4'><td>&nbsp;</td></tr>");
      out.println("<tr>");
      // A null file location prints the word null instead of failing on getPath.
      out.println("<td colspan='4'><font size='2'>- All files are located in the directory " 
                + (pkgAdminData.getFileLocation() == null ? "null" : pkgAdminData.getFileLocation().getPath()) + "</font></td>");
      out.println("</tr>");
      out.println("<tr>");
      out.println("<td colspan='4'><font size='2'>- ScoreConfig: [TSS Id, AdminCode.version]</font></td>");
      out.println("</tr>");
      out.println("<tr>");
      out.println("<td colspan='4'><font size='2'>- Test Configuration: [TSS Id, AdminCode, Last Update Timestamp]</font></td>");
      out.println("</tr>");
      out.println("<tr>");
      out.println("<td colspan='4'><font size='2'>- Form Blocking: [TSS Id, Last Update Timestamp]</font></td>");
      out.println("</tr>");
      out.println("<tr>");
      out.println("<td colspan='4'><font size='2'>- ACD Base: [TSS Id, AdminCode]</font></td>");
      out.println("</tr>");
      out.println("<tr>");
      out.println("<td colspan='4'><font size='2'>- ACD: [TSS Id, AdminCode, Admin Start Timestamp, Admin End Timestamp, Version]</font></td>");
      out.println("</tr>");
      out.println("</table>");
      out.println("</center>");
      out.println("</div>");
      out.println("</body></html>");
      out.flush();
    }
    else {
      response.getWriter().println("You are not authorized to access this resource");
    }
  }
  
  /**
   * Escape the HTML special characters of the given text
   * 
   * @param text Text to escape
   * @return Escaped text, or "null" if the text is null
   */
  private static String escapeHtml(String text) {
    // Null becomes the text null, so a request without the parameter shows "Package not loaded:
    // null".
    if (text == null) {
      return "null";
    }
    // The ampersand is replaced first so the entities added later are not escaped again. For
    // example, "<" becomes "&lt;" and not "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }
  
  /**
   * Check if the user has permission
   * 
   * @return True if the user has permission
   */
  public boolean checkPermission() {
    // Uses a different permission name from the contents cache page, with the same single role.
    return IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", new String[]{"level_4_role"});
  }
  
  /**
   * Get all the information related to all the files belonging to the given package
   * 
   * @return Information related to all the files
   */
  public List<String> getAllFileInfo(PackageAdminData pkgAdminData) {
    List<String> list = new ArrayList<String>();
    // Groups digits with the locale's separator and shows no decimals, e.g. 1234567 prints as
    // 1,234,567 in an English locale.
    DecimalFormat df = new DecimalFormat("#,###,###,###");
    // Existence, modification time and size all go through this accessor, not through java.io.File
    // methods.
    PackageFileAccessIF pkgAccess = ServerUtility.getPackageFileAccess();
    // divide stays 1, so each size is shown exactly as getFileSize returns it.
    long divide = 1;
    // Each of the four fixed files is listed only if the package names it. A named file that is
    // absent still gets a row, with Missing File in the timestamp cell.
    if (pkgAdminData.getPackageAdminFile() != null) {
      {
        File file = pkgAdminData.getPackageAdminFile();
        if (pkgAccess.exists(file)) {
          Timestamp timestamp = new Timestamp(pkgAccess.lastModified(file));
          long size = pkgAccess.getFileSize(file) / divide;
          list.add(pkgAdminData.getPackageAdminFileName() + "|" + timestamp + "|" + df.format(size) + "|Package Admin");
        }
        else {
          // "&nbsp;" fills the size cell so it does not render empty. It is written into the page
          // as raw HTML.
          list.add(pkgAdminData.getPackageAdminFileName() + "|Missing File|&nbsp;|Package Admin");
        }
      }
    }
    if (pkgAdminData.getPackageFile() != null) {
      {
        File file = pkgAdminData.getPackageFile();
        if (pkgAccess.exists(file)) {
          Timestamp timestamp = new Timestamp(pkgAccess.lastModified(file));
          long size = pkgAccess.getFileSize(file) / divide;
          list.add(pkgAdminData.getPackageFileName() + "|" + timestamp + "|" + df.format(size) + "|Package Data");
        }
        else {
          list.add(pkgAdminData.getPackageFileName() + "|Missing File|&nbsp;|Package Data");
        }
      }
    }
    if (pkgAdminData.getContentFile() != null) {
      {
        // Unlike the other fixed files, the content file is held as a name and resolved against
        // the package's file location.
        File file = new File(pkgAdminData.getFileLocation(), pkgAdminData.getContentFile());
        if (pkgAccess.exists(file)) {
          Timestamp timestamp = new Timestamp(pkgAccess.lastModified(file));
          long size = pkgAccess.getFileSize(file) / divide;
          list.add(pkgAdminData.getContentFile() + "|" + timestamp + "|" + df.format(size) + "|Content (items)");
        }
        else {
          list.add(pkgAdminData.getContentFile() + "|Missing File|&nbsp;|Content (items)");
        }
      }
    }
    if (pkgAdminData.getItemInfoFile() != null) {
      {
        File file = pkgAdminData.getItemInfoFile();
        if (pkgAccess.exists(file)) {
          Timestamp timestamp = new Timestamp(pkgAccess.lastModified(file));
          long size = pkgAccess.getFileSize(file) / divide;
          list.add(pkgAdminData.getItemInfoFileName() + "|" + timestamp + "|" + df.format(size) + "|Item Info");
        }
        else {
          list.add(pkgAdminData.getItemInfoFileName() + "|Missing File|&nbsp;|Item Info");
        }
      }
    }
    // Per-test-set files are listed only when the package has an admin file. Each test set visits
    // every admin code, so entries are grouped by test set, then by admin code. For example, two
    // test sets and three codes give six passes over the score, configuration and ACD checks, plus
    // one block file check per test set.
    if (pkgAdminData.getPackageAdminFile() != null) {
      for (String testSetId : pkgAdminData.getTestSetIdList(false)) {
        TestSetAdminData testSetAdminData = pkgAdminData.getTestSetAdminData(testSetId);
        for (String adminCode : pkgAdminData.getAdminCodeList()) {
          AdminData adminData = pkgAdminData.getAdminData(adminCode);
          List<String> scvList = testSetAdminData.getESKMVersion(adminCode);
          // An empty version list adds no score rows; otherwise each version gets its own row
          // tagged with the test set and that version.
          if (!scvList.isEmpty()) {
            for (String v : scvList) {
              File scFile = pkgAdminData.getScoreFile(testSetId, adminCode, v);
              if (pkgAccess.exists(scFile)) {
                Timestamp timestamp = new Timestamp(pkgAccess.lastModified(scFile));
                long size = pkgAccess.getFileSize(scFile) / divide;
                list.add(scFile.getName() + "|" + timestamp + "|" + df.format(size) + "|ScoreConfig: [" + testSetId + ", " + v + "]");
              }
              else {
                list.add(scFile.getName() + "|Missing File|&nbsp;|ScoreConfig: [" + testSetId + ", " + v + "]");
              }
            }
          }
          // A configuration update time of zero is taken to mean there is no test configuration
          // for this admin code, so no row is added.
          if (testSetAdminData.getTestConfigUpdateTime(adminCode) != 0) {
            File tcFile = pkgAdminData.getTestConfigFile(testSetId, adminCode);
            if (pkgAccess.exists(tcFile)) {
              Timestamp timestamp = new Timestamp(pkgAccess.lastModified(tcFile));
              long size = pkgAccess.getFileSize(tcFile) / divide;
              list.add(tcFile.getName() + "|" + timestamp + "|" + df.format(size) + "|Test Configuration: [" + testSetId + ", "
                        + adminCode + ", " + testSetAdminData.getTestConfigUpdateTimeString(adminCode) + "]");
            }
            else {
              list.add(tcFile.getName() + "|Missing File|&nbsp;|Test Configuration: [" + testSetId + ", " + adminCode + ", "
                        + testSetAdminData.getTestConfigUpdateTimeString(adminCode) + "]");
            }
          }
          // ACD rows are added only for structures ending in MST with a nonzero ACD version; the
          // base file and the versioned file then each get a row. adminData is read only here, for
          // the adjusted start and end dates in the description.
          if (pkgAdminData.getPkgStructure().endsWith("MST") && testSetAdminData.getACDVersion(adminCode) != 0) {
            {
              File acdBaseFile = pkgAdminData.getACDBaseFile(testSetId, adminCode);
              if (pkgAccess.exists(acdBaseFile)) {
                Timestamp timestamp = new Timestamp(pkgAccess.lastModified(acdBaseFile));
                long size = pkgAccess.getFileSize(acdBaseFile) / divide;
                list.add(acdBaseFile.getName() + "|" + timestamp + "|" + df.format(size) + "|ACD Base: [" + testSetId + ", " + adminCode + "]");
              }
              else {
                list.add(acdBaseFile.getName() + "|Missing File|&nbsp;|ACD Base: [" + testSetId + ", " + adminCode + "]");
              }
            }
            {
              File acdFile = pkgAdminData.getACDFile(testSetId, adminCode);
              if (pkgAccess.exists(acdFile)) {
                Timestamp timestamp = new Timestamp(pkgAccess.lastModified(acdFile));
                long size = pkgAccess.getFileSize(acdFile) / divide;
                list.add(acdFile.getName() + "|" + timestamp + "|" + df.format(size) + "|ACD: [" + testSetId + ", " + adminCode + ", "
                          + adminData.getAdjAdminStartDateString() + ", " + adminData.getAdjAdminEndDateString() + ", "
                          + testSetAdminData.getACDVersion(adminCode) + "]");
              }
              else {
                list.add(acdFile.getName() + "|Missing File|&nbsp;|ACD: [" + testSetId + ", " + adminCode + ", "
                          + adminData.getAdjAdminStartDateString() + ", " + adminData.getAdjAdminEndDateString() + ", "
                          + testSetAdminData.getACDVersion(adminCode) + "]");
              }
            }
          }
        }
        // A block form update time of zero skips the block file. A missing block file is reported
        // in its own form, with &nbsp; in both the timestamp and size cells and "Missing file" in
        // place of the bracketed ids.
        if (testSetAdminData.getBlockFormUpdateTime() != 0) {
          {
            File blockFile = pkgAdminData.getBlockFile(testSetId);
            if (pkgAccess.exists(blockFile)) {
              Timestamp timestamp = new Timestamp(pkgAccess.lastModified(blockFile));
              long size = pkgAccess.getFileSize(blockFile) / divide;
              list.add(blockFile.getName() + "|" + timestamp + "|" + df.format(size) + "|Form Blocking: [" + testSetId + ", "
                        + testSetAdminData.getBlockFormUpdateTimeString() + "]");
            }
            else {
              list.add(blockFile.getName() + "|&nbsp;|&nbsp;|Missing file");
            }
          }
        }
      }
    }
    // The list order is the display order: package admin, package data, content, item info, then
    // the per-test-set files.
    return list;
  }
}
