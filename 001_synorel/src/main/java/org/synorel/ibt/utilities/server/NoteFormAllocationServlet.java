/*
 * Lists appointments in a date range for one package, exports them as CSV, and takes an edited CSV
 * back to set a form code on each registration's extra parameters. Each GET or POST passes a
 * permission check, then dispatches on the searchType parameter to a JSON package list, an HTML
 * form list, an HTML status table, a CSV download or a multipart upload. The status table and the
 * download share processHTMLParameters, which checks the dates, picks a package and reads each
 * registration's form code. The upload reads the same column order the download writes and stores
 * the code as a "FormCode,<testSetId>.<formCode>" segment, which the reader parses back. Upload
 * outcomes reach the page through the session attribute Errormsg and a redirect to
 * server_util/noteformallocation.jsp.
 */
package org.synorel.ibt.utilities.server;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.DeliveryWeight;
import org.synorel.ibt.delivery.server.common.paramdata.NoteAppointmentData;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegistrationException;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state. Per-request data lives in request parameters, request attributes and
 * the session's Errormsg, so one servlet instance can serve concurrent requests.
 */
public class NoteFormAllocationServlet extends HttpServlet {

  private static final Logger Log = LoggerFactory.getLogger(NoteFormAllocationServlet.class);

  /**
   * {@inheritDoc}
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doSearch(request, response);
  }

  /**
   * {@inheritDoc}
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Clears the message before the permission check, so a stale upload result is gone even when
    // the check fails. doSearch clears it again when the check passes.
    request.getSession().setAttribute("Errormsg","");
    doSearch(request, response);
  }

  private void doSearch(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Without ACCSS_FORM_ALLCTN nothing is written to the response and no error is raised.
    if(checkPermission()) {
      request.getSession().setAttribute("Errormsg", "");
      String searchType = request.getParameter("searchType");
      Log.info("searchType={}", searchType);
      // A null or unrecognised searchType reaches the final else and ends in a ServletException.
      if (searchType != null && searchType.equals("status")) {
        generateStatusResults(request, response);
      } else if (searchType != null && searchType.equals("packages")) {
        getPackages(request, response);
      } else if (searchType != null && searchType.equals("download")) {
        generateDownloadResults(request, response);
      } else if (searchType != null && searchType.equals("getform")) {
        getForms(request, response);
      } else if (searchType != null && searchType.equals("uploadfile")) {
        // An upload needs a second permission, UPLD_FORM_ALLCTN, and a server not in cloud mode.
        // If either fails, the method returns without writing a response or redirecting.
        if (IBTSecurityUtil.hasPermission("UPLD_FORM_ALLCTN", new String[]{"level_4_role"})) {
          if (!ServerProperties.isServerCloudMode()) {
            processUploadFile(request, response);
          }
        }
      } else {

        throw new ServletException("Unsupported search type: " + searchType);
      }
    }
  }

  public boolean checkPermission(){
    return IBTSecurityUtil.hasPermission("ACCSS_FORM_ALLCTN", new String[]{"level_4_role"});
  }

  private void getPackages(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // The version parameter is required. A missing or non-numeric value throws
    // NumberFormatException out of the servlet.
    int softwareVersion = Integer.parseInt(request.getParameter("version"));
    String startAdminDate = request.getParameter("admin_start_date");
    String endAdminDate = request.getParameter("admin_end_date");
    String packageCode = request.getParameter("packageCode");
    if (StringUtils.isBlank(packageCode)) {
      // A blank package code falls back to the configured package prefix, which the lookup
      // receives in place of a specific code.
      packageCode = ServerProperties.getServerPropertyImpl("ibt.note.package.prefix");
    }
    List<String> noteAppointmentPackages = ServerUtility.getResult1AccessUtilities().getNoteAppointmentPackages(softwareVersion,
            packageCode, startAdminDate, endAdminDate);
    response.setContentType("text/html; charset=ISO-8859-1");
    PrintWriter out = response.getWriter();
    // Gson turns the list into a JSON array of strings, such as ["P1","P2"], although the content
    // type stays text/html.
    String json = new Gson().toJson(noteAppointmentPackages);
    Log.info("Json {}", json);
    out.print(json);
    out.flush();
  }

  private void processUploadFile(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    InputStream fileContent = null;
    try {
      // Every part of the multipart request is read as a CSV file, and each part's rows are
      // written in their own batch update. A failure in a later part leaves earlier parts already
      // stored.
      List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
      for (FileItem item: items) {
        fileContent = item.getInputStream();
        String theString = IOUtils.toString(fileContent);
        // Splits on LF or CRLF, so files saved on any platform yield the same rows.
        String[] lines = theString.split("\\r?\\n");
        // Drops the header row. removeElement removes the first element equal to lines[0], which
        // is index 0 itself.
        lines = ArrayUtils.removeElement(lines, lines[0]);
        Log.info("lines in file=--{}--", lines.length);
        // A file with only a header, or no content, ends the whole upload here. Later parts are
        // skipped, and parts already processed stay updated.
        if (lines.length == 0) {
          Log.error("Empty File");
          request.getSession().setAttribute("Errormsg", "File Upload failed");
          response.sendRedirect("server_util/noteformallocation.jsp");
          return;
        }
        List<NoteAppointmentData> noteAppointmentDataList = new ArrayList<NoteAppointmentData>();
        for (String line: lines) {
          Log.info("Parsing line=--{}--", line);
          if (StringUtils.isNotBlank(line)) {
            String[] elements = line.split(",", -1);
            Log.info("Elements lenght=--{}--", elements.length);
            // The form code sits at index 8 and may be missing. -1 keeps the empty cells at the end
            // of a row, so an exported row has all its columns; the check counts only up to the
            // last filled cell, so a row of commas alone is still skipped.
            if (line.split(",").length > 3 ) { //There should be more than 3 elements and formcode is optional
              // Column 0, the serial number in the exported CSV, is skipped. Columns 1 to 8 follow
              // the header order that generateCsvFileBuffer writes.
              int index = 1;
              // The exported appointment cell is "<appointmentId>-<regSysId>", so the text before
              // the first '-' is the appointment ID: "A12-7" gives "A12". A cell without '-' makes
              // substring(0, -1) throw, and the outer catch reports the upload as failed.
              String appointmentId = elements[index].substring(0, elements[index].indexOf('-'));
              ++index;
              String regSysId = elements[index];
              ++index;
              // The candidate ID and admin date are read only for the log lines below. The lookups
              // use the appointment ID, reg ID, package, form and admin code.
              String candidateId = elements[index];
              ++index;
              String adminCode = elements[index];
              ++index;
              String adminDate = elements[index];
              ++index;
              String packageCode = elements[index];
              ++index;
              String centerCode = elements[index];
              String formCode = "";
              // Only the form code read is guarded. A row with fewer than eight columns throws at
              // an earlier index and fails the whole upload.
              try {
                ++index;
                formCode = elements[index];
              } catch (ArrayIndexOutOfBoundsException e) {
                Log.error("Form Code empty");
              }
              Log.info("Appointment-Id={} regSysId={} adminCode={} candidateId={}", appointmentId, regSysId, adminCode,
                      candidateId);
              Log.info("Form-code={} adminDate={} packageCode={} centerCode={}", formCode, adminDate, packageCode,
                      centerCode);
              try {
                // Loads the registration's current extra data so the existing parameters can be
                // kept and only the FormCode segment replaced.
                ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration()
                        .getExtraRegData(appointmentId, regSysId);
                String testSetId = "";
                // An empty form code skips the test-set lookup. The branches below then strip any
                // existing FormCode segment, so a blank cell removes an allocation.
                if (!StringUtils.isEmpty(formCode)) {
                  List<DeliveryWeight> testConfigForNoteFormAllocation = ServerUtility.getResult1AccessUtilities()
                          .getTestConfigForNoteFormAllocation(packageCode, formCode, adminCode);
                  DeliveryWeight deliveryWeight = null;
                  if (CollectionUtils.isNotEmpty(testConfigForNoteFormAllocation)) {
                    // Only the first matching configuration row supplies the test set ID.
                    deliveryWeight = testConfigForNoteFormAllocation.get(0);
                    testSetId = deliveryWeight.getTestSetId();
                  }
                  Log.info("Got testSetId={}", testSetId);
                  if (StringUtils.isBlank(testSetId)) {
                    Log.info("Not able to find testSetId. please check test config table");
                    // The RuntimeException aborts this part before its batch update, so no row of
                    // the file is written. The outer catch then handles it.
                    request.getSession().setAttribute("Errormsg", "Invalid Package Code and Form Code " + packageCode +
                            " " + formCode);
                    throw new RuntimeException("Invalid Package Code and Form Code");
                  }
                }

                String oldExtraParameter = "";
                if (extraRegData instanceof ATSExtraRegData) {
                  oldExtraParameter = ((ATSExtraRegData) extraRegData).getExtraParameters();
                  if(oldExtraParameter != null && !oldExtraParameter.trim().equals("")) {
                    if(oldExtraParameter.indexOf("FormCode") >= 0) {
                      //need to replace everything after FormCode
                      oldExtraParameter = oldExtraParameter.replaceAll("FormCode.*[;]|FormCode.*$", "");
                    } else if(!oldExtraParameter.endsWith(";")) {
                      // Keeps a ';' between existing parameters and the FormCode segment appended
                      // next: "A,1" becomes "A,1;".
                      oldExtraParameter += ";";
                    }
                  } else {
                    oldExtraParameter = "";
                  }

                  // Writes "FormCode,<testSetId>.<formCode>", the layout that
                  // processHTMLParameters parses: "A,1;" plus T1 and F2 gives
                  // "A,1;FormCode,T1.F2".
                  if (!StringUtils.isBlank(formCode)) {
                    ((ATSExtraRegData) extraRegData).setExtraParameters(
                            oldExtraParameter + "FormCode," + testSetId + "." + formCode);
                  } else {
                    ((ATSExtraRegData) extraRegData).setExtraParameters(oldExtraParameter);
                  }
                }

                else {
                  // When the lookup returned null or a non-ATS type, a fresh ATSExtraRegData
                  // holding only the segment is made. With a blank form code, the original object,
                  // possibly null, is passed on unchanged.
                  if (!StringUtils.isBlank(formCode) ){
                    extraRegData = new ATSExtraRegData();
                    ((ATSExtraRegData) extraRegData).setExtraParameters(
                            "FormCode," + testSetId + "." + formCode);
                  }
                }
                // Rows are only collected here. Nothing is written until every row of this part
                // has parsed.
                NoteAppointmentData noteAppointmentData = new NoteAppointmentData(appointmentId, regSysId,
                        centerCode, extraRegData);
                noteAppointmentDataList.add(noteAppointmentData);

              } catch (DatabaseAccessException e) {
                Log.error("Exception", e);
                // Both checked exceptions are logged and rethrown to the outer catch, so one bad
                // row stops the batch for this part.
                throw e;
              } catch (RegistrationException e) {
                Log.error("Exception", e);
                throw e;
              }
            }
          }
        }
        //Update extraregdata for all registrations
        ServerUtility.getResult1AccessRegistration().updateRegistrationExtraRegData(noteAppointmentDataList);
      }
      // Reached only when every part has parsed and been updated.
      request.getSession().setAttribute("Errormsg", "File Uploaded Successfully");
      response.sendRedirect("server_util/noteformallocation.jsp");

    } catch (Exception e) {
      // Any failure, including parse errors and the rethrown lookup exceptions, ends in the same
      // generic message and redirect.
      Log.error("Exception while uploading", e);
      request.getSession().setAttribute("Errormsg", "File Upload failed");
      response.sendRedirect("server_util/noteformallocation.jsp");
    } finally {
      IOUtils.closeQuietly(fileContent);
    }
  }

  private void getForms(HttpServletRequest request, HttpServletResponse response) throws IOException {
    // No check is made here that packageCode is present; the value is passed to the lookup as
    // received.
    String packageCode = request.getParameter("packageCode");
    Log.info("Inside getForms {}",  packageCode);
    List<String> formList =  ServerUtility.getResult1AccessUtilities().getFormNamesByPackage(packageCode);
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = null;
    try {
      out = response.getWriter();
      for (String formCode: formList) {
        Log.info("Adding option {}", formCode);
        // Emits bare <li> elements, one per form name, each escaped through html(), with no
        // enclosing list tag.
        out.print("<li>" + html(formCode) + "</li>");
      }
    } catch (Exception e) {
      Log.error("Exception in getforms ", e);
    } finally {
      out.close();

    }

  }

  private void generateDownloadResults(HttpServletRequest request, HttpServletResponse response) throws IOException {
    InputStream in = null;
    ServletOutputStream out = null;
    try {

      // The attachment headers are set before the data is built. When the builder returns null,
      // whatever processHTMLParameters wrote through the writer becomes the response body.
      response.setContentType("text/plain");
      response.setHeader("Content-Disposition", "attachment;filename=downloadresults.csv");
      // Reuses the status query, so the download holds the same rows as the status table for the
      // same parameters.
      StringBuffer sb = generateCsvFileBuffer(request, response);

      // The output stream is opened only when there is data. On the null path
      // processHTMLParameters may already have used getWriter, and the servlet API lets a response
      // use only one of the two.
      if (sb != null) {
        in = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));

        out = response.getOutputStream();
        byte[] outputByte = new byte[4096];

        int bytesRead;
        // Copies the UTF-8 bytes in 4096-byte chunks until read returns -1.
        while ((bytesRead = in.read(outputByte, 0, 4096)) != -1) {
          out.write(outputByte, 0, bytesRead);
        }
      }
    } catch (Exception e) {
      Log.error("Exception in generateDownloadResults", e);
    } finally {
      if (in != null) {
        in.close();
      }

      if (out != null) {
        out.flush();
      }

      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * create result in a comma delimited format
   * @param request
   * @param response
   * @return StringBuffer
   * @throws IOException
   */
  private StringBuffer generateCsvFileBuffer(
          HttpServletRequest request, HttpServletResponse response) throws IOException {

    // Builds the CSV in memory and returns null when processHTMLParameters has already answered
    // with a message or found no package.
    StringBuffer writer = new StringBuffer();

    Object object = processHTMLParameters(request, response, "status");


    if (object == null) {

      return null;
    }

    ArrayList<NoteAppointmentData> appoinmentData = (ArrayList<NoteAppointmentData>) object;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");

    //write headers
    writer.append("Sr no,");
    // Nine header columns; their positions are the indices processUploadFile reads, so an edited
    // export can be uploaded again.
    writer.append("Appointment ID,");
    writer.append("Reg ID,");
    writer.append("Candidate Id,");
    writer.append("Admin Code,");
    writer.append("Admin Date,");
    writer.append("Package ID,");
    writer.append("Center Code,");
    writer.append("Form Code");
    writer.append("\n");
    if(appoinmentData != null) {
      for (int i = 0; i < appoinmentData.size(); i++) {
        writer.append(i + 1);
        writer.append(",");

        // Joins the appointment and reg IDs with '-'. The upload splits this cell at the first '-'
        // to recover the appointment ID.
        writer.append(appoinmentData.get(i).getAppointmentId() + "-" + appoinmentData.get(i).getRegistrationSystemId());
        writer.append(",");

        writer.append(appoinmentData.get(i).getRegistrationSystemId());
        writer.append(",");

        // Prefixes the candidate ID with "ID: ". The upload reads this column only for logging, so
        // the prefix does not affect it.
        writer.append("ID: " + appoinmentData.get(i).getCandidateId());
        writer.append(",");

        // Combines the two admin codes: "A1" and "S2" give "A1; S2 (STN)", and only "S2" gives "S2
        // (STN)".
        String adminCode = appoinmentData.get(i).getAdminCode();
        if(adminCode != null && appoinmentData.get(i).getStnAdminCode() != null) {
          adminCode += "; " + appoinmentData.get(i).getStnAdminCode() + " (STN)";
        } else if(adminCode == null && appoinmentData.get(i).getStnAdminCode() != null) {
          adminCode = appoinmentData.get(i).getStnAdminCode() + " (STN)";
        }
        writer.append(adminCode == null ? "" : adminCode);
        writer.append(",");

        // A null admin date leaves the cell empty. Otherwise the date is formatted with the
        // yyyy/MM/dd hh:mm:ss pattern.
        writer.append(appoinmentData.get(i).getAdminDate() == null ? "" : sdf.format(appoinmentData.get(i).getAdminDate()));
        writer.append(",");


        String id = "";
        if(appoinmentData.get(i).getApptPackageId() != null) {
          id = appoinmentData.get(i).getApptPackageId();
        }
        writer.append(id);
        writer.append(",");

        String center = "";
        if (appoinmentData.get(i).getTestCenterCode() != null) {
          center = appoinmentData.get(i).getTestCenterCode();
        }
        writer.append(center);
        writer.append(",");

        // The form code is the last column, matching index 8 in the upload.
        writer.append(appoinmentData.get(i).getFormCode());

        writer.append("");

        writer.append("\n");
      }
    }
    return writer;
  }

  public static void timestampError(HttpServletResponse response, String msg) throws IOException {
    // Writes a complete HTML page whose heading is msg exactly as given, with no escaping.
    response.setContentType("text/html; charset=ISO-8859-1");
    PrintWriter out = response.getWriter();
    out.println("<html>");
    out.println("<head>");
    out.println("<title>Timestamp Error</title>");
    out.println("</head>");
    out.println("<body topmargin='10' leftmargin='20'>");
    out.println("<h3 align='center'>" + msg + "</h3>");
    out.println("</body>");
    out.println("</html>");
    out.flush();
  }

  /**
   * Checks that both dates use mm/dd/yyyy and that start is not after end. A blank start returns
   * true without checking the end, a blank end skips the comparison, and equal dates pass.
   */
  public static boolean validStartEndDate(String startDate, String endDate) {
    if (startDate != null && !startDate.equals("")) {
      // The length check and the substrings assume mm/dd/yyyy. The separator characters at
      // positions 2 and 5 are never checked.
      if (startDate.length() != 10) {
        return false;
      }
      Timestamp startTimestamp;
      try {
        // Rearranges mm/dd/yyyy into yyyy-mm-dd 00:00:00.00 for Timestamp.valueOf. A malformed
        // part, such as letters or month 13, throws IllegalArgumentException and yields false.
        startTimestamp = Timestamp.valueOf(
                startDate.substring(6) + "-" + startDate.substring(0, 2) + "-" + startDate.substring(3, 5) +
                        " 00:00:00.00");
      } catch (IllegalArgumentException e) {
        return false;
      }

      if (endDate != null && !endDate.equals("")) {
        if (endDate.length() != 10) {
          return false;
        }
        try {
          Timestamp endTimestamp = Timestamp.valueOf(
                  endDate.substring(6) + "-" + endDate.substring(0, 2) + "-" + endDate.substring(3, 5) +
                          " 00:00:00.00");
          // Compares epoch milliseconds at midnight of each day, so only a start day later than
          // the end day fails.
          if (startTimestamp.getTime() > endTimestamp.getTime()) {
            return false;
          }
        } catch (IllegalArgumentException e) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Applies the same mm/dd/yyyy check to a single date. Null or empty counts as valid.
   */
  public static boolean isValidDate(String date) {
    if (date != null && !date.equals("")) {
      if (date.length() != 10) {
        return false;
      }
      try {
        Timestamp.valueOf(
                date.substring(6) + "-" + date.substring(0, 2) + "-" + date.substring(3, 5) +
                        " 00:00:00.00");
      } catch (IllegalArgumentException e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the appointment list, or null after writing a message or finding no package. Callers
   * must check for null before casting.
   */
  private Object processHTMLParameters(
          HttpServletRequest request, HttpServletResponse response, String searchType) throws IOException {

    response.setContentType("text/html; charset=ISO-8859-1");

    String startAdminDate = request.getParameter("admin_start_date");
    String endAdminDate = request.getParameter("admin_end_date");

    // Both admin dates are required, unlike validStartEndDate, which accepts blanks.
    if (StringUtils.isBlank(startAdminDate) || StringUtils.isBlank(endAdminDate)) {
      PrintWriter out = response.getWriter();
      out.println("Please enter some criteria to search.");
      out.flush();
      return null;
    }

    String packagecode = request.getParameter("packagecode");

    // Rejects a bad format or a reversed range through an HTML error page and returns null.
    if (!validStartEndDate(startAdminDate, endAdminDate)) {
      timestampError(response, 
              "The \"Date\" must be in the form of \"mm/dd/yyyy\" and the ending must be greater/equal than starting date!");
      return null;
    }

    // version is parsed only after the dates pass. A missing value throws NumberFormatException.
    int softwareVersion = Integer.parseInt(request.getParameter("version"));

    String[] statusList = new String[] {"0"};
    List<String> packagelist = new ArrayList<String>();
    if (StringUtils.isNotBlank(packagecode)) {
      packagelist.add(packagecode);
    }
    List<Integer> status = null;
    if (statusList != null) {
      status = new ArrayList<Integer>();
      for (String s : statusList) {
        status.add(Integer.parseInt(s));
      }
    }

    Log.info("packagecode={}", packagecode);
    // Without a package code, the first package under the configured prefix is used. The full list
    // is stored as the request attribute packageList. An empty list returns null with nothing
    // written, so the status view shows an empty response.
    if (StringUtils.isBlank(packagecode)) {
      String packagePrefix = ServerProperties.getServerPropertyImpl("ibt.note.package.prefix");
      List<String> noteAppointmentPackages = ServerUtility.getResult1AccessUtilities().getNonAdaNoteAppointmentPackages(softwareVersion,
              packagePrefix, startAdminDate, endAdminDate);
      request.setAttribute("packageList", noteAppointmentPackages);
      if (noteAppointmentPackages != null && noteAppointmentPackages.size() > 0) {
        packagecode = noteAppointmentPackages.get(0);
      } else {
        return null;
      }
    }

    // The loop below calls getExtraRegData once for each appointment returned.
    ArrayList<NoteAppointmentData> noteAppointmentDataList = ServerUtility.getResult1AccessUtilities().getNonAdaNoteAppointmentData(softwareVersion, packagecode,
            startAdminDate, endAdminDate);
    for (NoteAppointmentData noteAppointmentData : noteAppointmentDataList) {
      try {
        Log.info("Checking form Code {} {}", noteAppointmentData.getAppointmentId(), noteAppointmentData.getRegistrationSystemId());
        ExtraRegData extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData(noteAppointmentData.getAppointmentId(),
                noteAppointmentData.getRegistrationSystemId());
        // Only ATS data carries a form code and customer number. Any other type, or null, gets an
        // empty candidate ID and keeps the form code it already had.
        if (extraRegData instanceof ATSExtraRegData) {
          String customerNumber = ((ATSExtraRegData)extraRegData).getCustomerNumber();
          String oldExtraParameter = ((ATSExtraRegData)extraRegData).getExtraParameters();
          String formCode = "";

          if(oldExtraParameter != null && !oldExtraParameter.trim().equals("")) {

            // Finds the FormCode segment that processUploadFile wrote.
            int indexOfFormCode = oldExtraParameter.indexOf("FormCode");
            if(indexOfFormCode >= 0) {
              // indexOfSemi is relative to the segment start, never 0 because the segment begins
              // with 'F', so -1 means the segment runs to the end. "X,1;FormCode,T9.F2;Y" gives
              // "FormCode,T9.F2".
              int indexOfSemi = oldExtraParameter.substring(indexOfFormCode).indexOf(";");
              Log.info("indexOfFormCode {} indexOfSemi {}", indexOfFormCode,indexOfFormCode+indexOfSemi);
              if(indexOfSemi > 0) {
                oldExtraParameter = oldExtraParameter.substring(indexOfFormCode,indexOfFormCode+indexOfSemi);
              } else {
                oldExtraParameter = oldExtraParameter.substring(indexOfFormCode);
              }
              //formcode exists, use regular expression to get formcode
              Log.info("Form Code Present");
              // The lazy .*? skips the test set ID up to its first '.', and the group takes the
              // rest: "FormCode,T9.F2" gives "F2". Without a '.', the code stays empty.
              Pattern p = Pattern.compile("FormCode,.*?[.](.*)");
              Matcher m = p.matcher(oldExtraParameter);
              boolean matches = m.matches();
              Log.info("Regular expression matches {}",matches);
              if (m.matches()) {
                formCode = m.group(1);
                Log.info("Regular expression matched {}",formCode);
              }
            }
          } else {
            // An empty parameter string clears the candidate ID, but a customer number set below
            // still replaces it.
            noteAppointmentData.setCandidateId("");
            noteAppointmentData.setFormCode(formCode);
          }

          noteAppointmentData.setFormCode(formCode);

          // The candidate ID shown and exported comes from the customer number in the extra data,
          // not from the appointment query.
          if(!StringUtils.isBlank(customerNumber)) {
            noteAppointmentData.setCandidateId(customerNumber);
          } else {
            noteAppointmentData.setCandidateId("");
          }
        }	else {
          noteAppointmentData.setCandidateId("");
        }
      } catch (DatabaseAccessException e1) {
        // A lookup failure is logged per row, and that row is returned with the values the query
        // gave it.
        Log.error("Exception while getting extra reg data", e1);
      } catch (RegistrationException e) {
        Log.error("Exception while getting extra reg data", e);
      }
    }

    return noteAppointmentDataList;
  }

  private void generateStatusResults(HttpServletRequest request, HttpServletResponse response) throws IOException {

    // Shares processHTMLParameters with the download, which has already written the response when
    // it returns null.
    Object object = processHTMLParameters(request, response, "status");


    if (object == null) {

      return;
    }

    ArrayList<NoteAppointmentData> appoinmentData = (ArrayList<NoteAppointmentData>) object;

    response.setContentType("text/html; charset=ISO-8859-1");
    PrintWriter out = response.getWriter();
    // Prints the row count before the table. A result with no rows still produces the header row.
    out.println("<b>" + (appoinmentData == null ? 0 : appoinmentData.size()) +
            "</b> row(s) found.");

    out.println("<table border='1' width='100%'>");


    out.println("<tr  align='center'>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>&nbsp;</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Appointment ID</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Reg ID</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;' ><font size='2'>Candidate ID</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Admin Code</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Admin Date</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Status</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Substatus</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Package ID</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Center Code</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Version</font></th>");
    out.println("<th bgcolor='#DDDDDD' style='text-align:center;'><font size='2'>Formcode</font></th>");
    out.println("</tr>");

    if(appoinmentData != null) {
      for (int i = 0; i < appoinmentData.size(); i++) {
        out.println("<tr>");

        // Odd-indexed rows get a grey background, striping the table starting with the second data
        // row.
        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" + (i + 1) + "</font></td>");

        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" + html(appoinmentData.get(i).getAppointmentId()) + "</font></td>");

        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" +
                html(appoinmentData.get(i).getRegistrationSystemId()) + "</font></td>");

        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" +
                html(appoinmentData.get(i).getCandidateId()) + "</font></td>");

        // Combines the admin codes the same way as the CSV: "A1; S2 (STN)".
        String adminCode = appoinmentData.get(i).getAdminCode();
        if(adminCode != null && appoinmentData.get(i).getStnAdminCode() != null) {
          adminCode += "; " + appoinmentData.get(i).getStnAdminCode() + " (STN)";
        } else if(adminCode == null && appoinmentData.get(i).getStnAdminCode() != null) {
          adminCode = appoinmentData.get(i).getStnAdminCode() + " (STN)";
        }
        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" + 
                html(adminCode == null ? "" : adminCode) + "</font></td>");

        // A present admin date is shown through its own toString form, unlike the CSV's formatted
        // pattern.
        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" +
               html(appoinmentData.get(i).getAdminDate() == null ? "" : appoinmentData.get(i).getAdminDate()) + "</font></td>");

        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" + html(appoinmentData.get(i).getStatusCode()) + "</font></td>");
        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" +
                html(appoinmentData.get(i).getSubStatus() == null ? "" : appoinmentData.get(i).getSubStatus()) + "</font></td>");

        String id = "";
        if (appoinmentData.get(i).getApptPackageId() != null) {
          id = appoinmentData.get(i).getApptPackageId();
        }
        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" + html(id) + "</font></td>");

        String center = "";
        if (appoinmentData.get(i).getTestCenterCode() != null) {
          center = appoinmentData.get(i).getTestCenterCode();
        }
        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" + html(center) + "</font></td>");

        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" +
                html(appoinmentData.get(i).getApplicationVersion()) + "</font></td>");

        out.println("<td  " + (i % 2 == 0 ? "" : "bgcolor='#E4E4E4'") + " align='center'><font size='2'>" +
                html(appoinmentData.get(i).getFormCode())+ "</font></td>");

          out.println("</tr>");
      }
    }
    out.println("</table>");
    out.flush();
  }

  /**
   * Escapes any value for HTML. String.valueOf turns null into the text "null", so null fields
   * without their own guard display as "null".
   */
  private static String html(Object value) {
    return StringEscapeUtils.escapeHtml4(String.valueOf(value));
  }

  /**
   * Closes a JDBC object of one of four types and ignores other types and null. Any failure to
   * close is logged and swallowed.
   */
  public static void closeSqlObject(Object object) {
    try {
      if(object != null) {
        // PreparedStatement is tested before Statement because it is a subtype, so the more
        // specific cast wins. Either branch ends in the same close call.
        if(object instanceof ResultSet) {
          ((ResultSet)object).close();
        } else if(object instanceof PreparedStatement) {
          ((PreparedStatement)object).close();
        } else if(object instanceof Statement) {
          ((Statement)object).close();
        } else if(object instanceof Connection) {
          ((Connection)object).close();
        }
      }
    } catch (Exception e) {
      // Logged at info level and not rethrown, so a failed close never interrupts the caller's
      // cleanup.
      Log.info("Closing SQL object failed", e);
    }
  }
}
