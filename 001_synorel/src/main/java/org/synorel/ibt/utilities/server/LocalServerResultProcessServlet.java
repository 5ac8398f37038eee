/*
 * Renders an HTML page that lists result process log records matching the search criteria in the
 * request, and on a POST with submit_type PROCESS re-runs result processing for each checked
 * directory under the uploaded-file base directory. Users without the permission in
 * checkPermission get no output. The search criteria travel with each page as hidden form fields,
 * so every POST can re-run the same search after processing. The embedded JavaScript sets
 * submit_type to PROCESS before submitting the form. Any processing failure replaces the page with
 * an escaped stack trace.
 */
package org.synorel.ibt.utilities.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.UserTransaction;

import org.synorel.ibt.delivery.server.common.exception.ResultDataProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.ResultProcessLogData;
import org.synorel.ibt.delivery.server.model.result1.ResultDataProcess;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This servlet lets a user search the result process log and re-process the
 * selected result data directories.
 */

public class LocalServerResultProcessServlet extends HttpServlet {
	private static final Logger Log = LoggerFactory.getLogger(LocalServerResultProcessServlet.class);

	/**
	 * This method allows user to view uploaded result data based on the search
	 * conditions.
	 * 
	 * @param request -
	 *            HTTP request object
	 * @param response -
	 *            HTTP response object
	 * 
	 */

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// When checkPermission returns false, nothing is written to the response, so the client
		// receives an empty body.
		if (checkPermission())
			generatePage(request, response, null);
	}

	/**
	 * Check if user has the permission to this service.
	 * 
	 * @return
	 * 				true if user has the permission to this service; false otherwise.
	 */
	private boolean checkPermission() {
		// Access depends on the resource key and role list passed to
		// IBTSecurityUtil.hasPermission.
		return IBTSecurityUtil.hasPermission("ACCSS_LS_RSLT_PRCSS", new String[]{"level_4_role"});
	}
	
	/**
	 * Process result data based on the data selected by user, and display the result
	 * processing status on the page.
	 * 
	 * @param request -
	 *            HTTP request object
	 * @param response -
	 *            HTTP response object
	 *            
	 */
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException 
	{
		if (checkPermission())
		{
			// PROCESS comes from processSubmit in the page script, and CONFIRM from the hidden
			// field. GET_DATA is only tested in generatePage.
			String submitType = request.getParameter("submit_type");
	
			// Stays null on success. On failure it holds the escaped stack trace, which
			// generatePage prints in place of the form.
			String appointmentResult = null;
			
			// Any other submit type skips processing and only re-renders the search results.
			if (submitType.equals("PROCESS")) {
				
				// retrieve result processing directory path
				String rootPath = ServerProperties.getUploadedFileBaseDirectoryVersion().getAbsolutePath();
	
				// get the list of result data to process
				String[] processList = request.getParameterValues("check_process");
				
				// The inner catch blocks rethrow, so the first failing directory ends the loop.
				// Directories before it stay committed, and the ones after it are not processed.
				try {
	
					ResultProcessLogData proceeLogData = null;
				
					for (String dir:processList) {
						// Comparing canonical paths resolves "..", so an entry like "../x" that
						// points outside the root is rejected. The separator is appended so a
						// sibling such as "/base2" does not pass as inside "/base", and an empty
						// entry that resolves to the root itself also fails.
						if (!new File(rootPath, dir).getCanonicalPath().startsWith(
								new File(rootPath).getCanonicalPath() + File.separator))
							throw new IOException("Invalid result directory: " + dir);
						Log.info("LocalServerResultProcessServlet: process {}", rootPath + File.separator + dir);
						
						// Each directory gets its own transaction, so it commits or rolls back
						// independently of the others.
						UserTransaction transaction = ServerUtility.getUserTransaction();
						
						try
						{
							transaction.begin();
							proceeLogData = ResultDataProcess.processResultData(new File(rootPath, dir));
							transaction.commit();
							
							// The log update runs after commit, outside the transaction, so it is
							// kept even though processing has already finished.
							ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(proceeLogData);
						}
						catch (ResultDataProcessException e)
						{
							Log.error("Fail to process {}", dir, e);
							// Rolls back first, then records the failure log data carried by the
							// exception, then rethrows to stop the remaining directories.
							transaction.rollback();
							
							// update the log table
							ServerUtility.getResult1AccessUtilities().updateResultProcessLogData(e.getResultProcessLogData());
							
							throw e;
						}
						catch (Exception e)
						{
							Log.error("Fail to process {}", dir, e);
							transaction.rollback();
							throw e;
						}
					}
				} catch (Exception cause) {
					Log.error("", cause);
			
					// the stack trace is displayed on the result page
					appointmentResult = escapeHtml(StringHelper.getStackTrace(cause));
				}
			}
			
			// Runs after both success and failure. After a successful PROCESS it repeats the
			// search using the criteria posted back from the hidden fields.
			generatePage(request, response, appointmentResult);
		}
	}
	
	/**
	 * Generate result page for doGet and doPost methods.
	 * 
	 * @param request -
	 *            HTTP request object
	 * @param response -
	 *            HTTP response object
	 * @param message - 
	 * 				error message to display; null otherwise
	 */
	
	private void generatePage(HttpServletRequest request, HttpServletResponse response,
			String message) throws IOException 
	{
		// On a POST these values come back from the hidden fields written below, so the search
		// criteria survive each round trip.
		String submitType = request.getParameter("submit_type");
		String candidateId = request.getParameter("appointment");
		String regSysId = request.getParameter("rg_sys");
		String date = request.getParameter("date");
		String status = request.getParameter("status");
		// True only when test_status is exactly "true". A missing value gives false.
		boolean isIncludeTestStatus = request.getParameter("test_status")!= null &&
			request.getParameter("test_status").equals("true")?true:false;
		
		// keep the version
		int version = Integer.parseInt(request.getParameter("version"));
		String sort = request.getParameter("sort");
		String sortOrder = request.getParameter("sort_order");
		
		response.setContentType("text/html; charset=ISO-8859-1");
		PrintWriter out = response.getWriter();
	
		// Write the response message, in an HTML page
		out.println("<html>");
		out.println("<head>");
		out.println("<title>Local Server Result Process</title>");

		outJScript(out);

		out.println("</head>");
		out.println("<body topmargin='10' leftmargin='20'>");

		// An error message ends the page right after the pre block, with no form and no search.
		if (message != null) 
		{
			// there is system error
			out.println("<pre>");
			out.println(message);
			out.println("</pre>");
			out.println("</body>");
			out.println("</html>");
			out.flush();
			return;
		} else 
		{
			// display result search form
			
			out.println("<form name='result_data' method='post' action='LocalServerResultProcessServlet'>");
			// A plain submit through the confirm button posts CONFIRM, which skips the count check
			// below and lists the records. processSubmit overwrites this value with PROCESS.
			out.println("<input type='hidden' name='submit_type' value='CONFIRM'>");
			out.println("<input type='hidden' name='appointment' value='" + escapeHtml(candidateId) + "'>");
			out.println("<input type='hidden' name='rg_sys' value='" + escapeHtml(regSysId) + "'>");
			out.println("<input type='hidden' name='date' value='" + escapeHtml(date) + "'>");
			out.println("<input type='hidden' name='status' value='" + escapeHtml(status) + "'>");
			out.println("<input type='hidden' name='test_status' value='" + isIncludeTestStatus + "'>");
			out.println("<input type='hidden' name='version' value='" + version + "'>");
			out.println("<input type='hidden' name='sort' value='" + escapeHtml(sort) + "'>");
			out.println("<input type='hidden' name='sort_order' value='" + escapeHtml(sortOrder) + "'>");
						
			// check the number of result records
			if (submitType.equals("GET_DATA"))
			{
				int count = ServerUtility.getResult1AccessUtilities().getResultProcessLogDataCount(candidateId, 
						regSysId, version, date, status);
				if (count > ServerProperties.getResultDataUpLimit())
				{
					// display error message
					out.println("<p>There are " + count + " result records which exceeds the maximum of " + 
							ServerProperties.getResultDataUpLimit() + " records. You must narrow your search.</p>");
					out.println("</form>");
					out.println("</body>");
					out.println("</html>");
					out.flush();
					return;
				}
				else if (count > ServerProperties.getResultDataLowLimit())
				{
					// ask user to confirm the retrieval
					out.println("<p>There are " + count + " result records.</p>");
					out.println("<p><input type='submit' value='Confirm to Retrieve Data' name='confir,'></p>");
	
					out.println("</form>");
					out.println("</body>");
					out.println("</html>");
					out.flush();
					return;	
				}
			}
			
			// The order argument joins the two request values with a space: sort "x" and
			// sort_order "desc" give "x desc".
			List<ResultProcessLogData> resultLogList = ServerUtility.getResult1AccessUtilities().
						getResultProcessLogData(candidateId, regSysId, version, date, status,
							sort + " " + sortOrder, isIncludeTestStatus);
	
			out.println("<table border='0' width='100%'>");
			out.println("<tr>");
			out.println("<td colspan='2'>" + resultLogList.size() + " Records</td>");
			// Selection buttons, and the checkboxes further down, appear only when the searched
			// version equals the current system version. Records of other versions are view-only.
			if (version == ServerProperties.getSystemVersion())
			{
				out.println("<td colspan='7' align='right'>");
				out.println("<input type='button' value='Select All' name='select_all' onClick='selectAll()'>");
				out.println("<input type='button' value='Unselect All' name='unselect_all' onClick='unselectAll()'>");
				out.println("<input type='button' value='Process' name='process' onClick='processSubmit()'></td>");
			}
			else
			{
				out.println("<td colspan='7'>&nbsp;</td>");
			}
			out.println("</tr>");
			
			out.println("<tr>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Appointment</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Reg Sys ID</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Version</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Directory</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Status</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Timestamp</font></th>");
			if (isIncludeTestStatus)
				out.println("<th bgcolor='#C3C3C3'><font size='2'>Test Status</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Message</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Log</font></th>");
			out.println("<th bgcolor='#C3C3C3'><font size='2'>Process</font></th>");
			out.println("</tr>");
	
			// The color toggles before each row is printed, so the first row is #F2F2F2, the
			// second #DDDDDD, and so on.
			String color = "#DDDDDD";
			for (ResultProcessLogData data:resultLogList)
			{
				if (color.equals("#F2F2F2"))
					color = "#DDDDDD";
				else
					color = "#F2F2F2";
				
				out.println("<tr>");
				out.println("<td bgcolor='" + color + "'><font size='2'>" + escapeHtml(String.valueOf(data.getCandidateId())) + "</font></td>");
				out.println("<td bgcolor='" + color + "'><font size='2'>" + escapeHtml(String.valueOf(data.getRegSysId())) + "</font></td>");
				out.println("<td bgcolor='" + color + "'><font size='2'>" + data.getSystemVersion() + "</font></td>");
				out.println("<td bgcolor='" + color + "'><font size='2'>" + escapeHtml(String.valueOf(data.getResultDirectory())) + "</font></td>");
				out.println("<td bgcolor='" + color + "'><font size='2'>" + escapeHtml(String.valueOf(data.getStatus())) + "</font></td>");
				// A null timestamp prints as an empty cell rather than "null".
				out.println("<td bgcolor='" + color + "'><font size='2'>" + (data.getUpdateTimestamp() == null?"":
					data.getUpdateTimestamp()) + "</font></td>");
				if (isIncludeTestStatus)
					out.println("<td bgcolor='" + color + "'><font size='2'>" + escapeHtml(String.valueOf(data.getTestStatus())) + "</font></td>");
				out.println("<td bgcolor='" + color + "'><font size='2'>" + escapeHtml(data.getMessage() == null?"":
					String.valueOf(data.getMessage())) + "</font></td>");
				
				// The Log link appears only for a non-empty log. The ids are escaped for
				// JavaScript, and the sequence is inserted as written.
				if (data.getLog() != null && data.getLog().length() > 0)
				{
					out.println("<td bgcolor='" + color + "' align='center'><font size='2'>" + 
					 "<a href=\"javascript:openLog('" + escapeJs(String.valueOf(data.getCandidateId())) + "','" + escapeJs(String.valueOf(data.getRegSysId())) + 
					 "'," + data.getSequence() + ")\">Log</a></font></td>");
				}
				else
					out.println("<td bgcolor='" + color + "'>&nbsp;</td>");
				
				// The checkbox value is the result directory, which doPost resolves against the
				// base directory and checks for containment.
				if (version == ServerProperties.getSystemVersion())
					out.println("<td bgcolor='" + color + "' align='center'><input type='checkbox' name='check_process' value='" + 
						escapeHtml(String.valueOf(data.getResultDirectory())) + "'></td>");
				else
					out.println("<td bgcolor='" + color + "'>&nbsp;</td>");
				
				out.println("</tr>");
			}
			out.println("</table>");
		}
	
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}

	/**
	 * Escapes a request value for output inside HTML text or attributes.
	 */
	private static String escapeHtml(String value)
	{
		// A null input returns null, and string concatenation in generatePage prints that as the
		// text "null".
		if (value == null)
			return null;
		// "&" is replaced first so the ampersands in entities added by later replacements are not
		// escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Escapes a value for output inside a quoted JavaScript string in a link.
	 */
	private static String escapeJs(String value)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray())
		{
			// The check for c < 128 is needed because Character.isLetterOrDigit also accepts
			// non-ASCII letters.
			if (c < 128 && Character.isLetterOrDigit(c))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	/**
	 * Output javascript.
	 * 
	 * @param out -
	 *            output stream
	 */
	
	private void outJScript(PrintWriter out) 
	{
		out.println("<script>");
		
		// Process result data submit function
		out.println("function processSubmit() {");
		out.println("  var checked = true;");
		// check_process is a single element without length when the page has one row, and a
		// collection when it has several, so both shapes are handled.
		out.println("  if (result_data.check_process.length == null && !result_data.check_process.checked) {");
		out.println("    checked = false;");
		out.println("  } else if (result_data.check_process.length != null) {");
		out.println("    var i = 0;");
		out.println("    for (i = 0; i < result_data.check_process.length; i++)");
		out.println("      if (result_data.check_process[i].checked)");
		out.println("        break;");
		// Reaching the end without a break means no box is checked.
		out.println("    if (i == result_data.check_process.length)");
		out.println("      checked = false;");
		out.println("  }");
		out.println("  if (!checked) {");
		out.println("    alert('You must select at least one result to be processed!');");
		out.println("    return;");
		out.println("  }");
		out.println("  if (confirm(\"Please confirm to process the selected result data.\")) {");
		// Switching submit_type to PROCESS makes doPost run processing on the checked directories.
		out.println("    document.result_data.submit_type.value = 'PROCESS';");
		out.println("    document.result_data.submit();");
		out.println("  }");
		out.println("}");
		
		// checkbox javascript functions
		out.println("function selectAll() {");
		// Handles the same single-element versus collection case as processSubmit.
		out.println("  if (result_data.check_process.length == null) {");
		out.println("     result_data.check_process.checked = true;");
		out.println("  } else {");
		out.println("    for (i = 0; i < result_data.check_process.length; i++) {");
		out.println("      result_data.check_process[i].checked = true;");
		out.println("    }");
		out.println("  }");
		out.println("}");
		out.println("function unselectAll() {");
		out.println("  var checked = \"no\";");
		out.println("  if (result_data.check_process.length == null) {");
		out.println("     result_data.check_process.checked = false;");
		out.println("  } else {");
		out.println("    for (i = 0; i < result_data.check_process.length; i++) {");
		out.println("      result_data.check_process[i].checked = false;");
		out.println("    }");
		out.println("  }");
		out.println("}");
		
		// open log page
		out.println("function openLog(candidateId, regId, seq) {");
		// The named window "log_view" is reused, so later Log clicks load into the same popup.
		out.println("  window.open(\"LocalServerResultProcessLogServlet?candidate_id=\"+candidateId+\"&rg_id=\"+regId+\"&sequence=\"+seq,\"log_view\",\"width=700,height=400,toolbar=no,scrollbars=yes,status=yes,resizable=yes\");");
		out.println("}");
		
		out.println("</script>");
	}

}
