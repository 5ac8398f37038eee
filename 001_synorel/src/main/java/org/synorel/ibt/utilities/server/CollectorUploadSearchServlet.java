/*
 * Serves a permission-gated page for searching collector upload records and downloading each
 * record's zip file. doGet checks the caller's permission, then handles either or both of two
 * request parameters: "searchType" runs a search and renders an HTML results table, and "filepath"
 * streams a zip file. The file comes from cloud storage or from the local collector data
 * directory, depending on the "region" parameter. Each results row links back to this servlet with
 * the "filepath" and "region" values that the download branch expects, so the renderer and doGet
 * must agree on those parameter names.
 */
package org.synorel.ibt.utilities.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.model.common.CollectorUtilData;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactory;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.NDCRestServiceLookUp;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.rs.util.NdcRestServiceThreadLocalContextHolder;
import org.synorel.ibt2.cloud.common.service.S3CollectorManager;
import org.synorel.ibt2.common.util.SerializationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet implementation class CollectorUploadSearchServlet
 */
public class CollectorUploadSearchServlet extends HttpServlet {
    
	private static final Logger Log = LoggerFactory.getLogger(CollectorUploadSearchServlet.class);
    
	public void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {

		// When permission is denied, nothing is written, so the client gets an empty response and
		// no error status.
		if (checkPermission()) {
			String searchType = request.getParameter("searchType");
			if (searchType != null) {
				// A request may carry both searchType and filepath, in which case the results page
				// and the zip bytes are both written to the same response.
				generateCollectorUtilitySearchQuery(request, response, searchType);
			}
			
			String filepath = request.getParameter("filepath");
			
			// Download CollectionData / CollectionHistoryData via a zippedup file.
			// if the file is in the cloud, invoke the Cloud Download service
			// else download the file locally from NAS.
			if (filepath != null) {
				Log.info("filepath = {} in doGet:", filepath);
				String region = request.getParameter("region");
				Log.info("region in doGet region = {}:", region);
				// A non-blank region that does not contain "NAS" selects the cloud download. A
				// missing, blank or NAS region falls back to the local directory, so a region of
				// "us-NAS-1" is served locally.
				if ( (region != null && !region.trim().equals("")) && !region.contains("NAS")) {
					downloadCloudZipFile(filepath, request, response);
				} else {
					downloadZipFileLocally(filepath, request, response);
				}				
			}
		}
	}
	
	/**
	 * If user role is not from allowed set: level_4_role, level_3_role, level_2_role,
	 * level_1_role, ibt_ts_role
	 * then return false otherwise true.
	 */
	
	public boolean checkPermission() {
		// Delegates the decision to IBTSecurityUtil with the permission key and the five role
		// names. The result gates both the search and the download branches of doGet.
		return IBTSecurityUtil.hasPermission("ACCSS_COLLECTOR_UPLD_SRCH",
				new String[] { "level_4_role", "level_3_role", "level_2_role",
						"level_1_role", "ibt_ts_role", });
	}
	
	/**
	 * Downloads a Collector zip file locally from the NAS
	 * @param zipfilepath: NAS location of the zip file
	 * @throws IOException
	 */
	
	public void downloadZipFileLocally(String zipfilepath, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// download the zip file
		String zipfilename = zipfilepath;
		// Resolves "..", "." and links first, so the containment check below compares the real
		// target rather than the raw request string.
		File zipfile = new File(zipfilename).getCanonicalFile();
		if (!isInCollectorDataDirectory(zipfile)) {
			Log.info("filepath = {} is outside the collector data directory", zipfilepath);
			// A path outside the base directory gets a 404 rather than a 403, and the response
			// body is never opened.
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		Log.debug("ZipFilename is: ", zipfile.getName());
		ServletOutputStream op =  response.getOutputStream();
		ServletContext context = getServletConfig().getServletContext();
		String mimetype = context.getMimeType(zipfilename);
		
		// The MIME type is looked up from the requested path name and defaults to application/zip
		// when the container does not recognise it.
		response.setContentType(( mimetype != null )?mimetype:"application/zip");  
		// The length is cast to int, so it is only meaningful for files smaller than 2 GB.
		response.setContentLength((int)zipfile.length());
		response.setHeader( "Content-Disposition", "attachment; filename=\"" + zipfile.getName() + "\"" );
		// load the NAS file
		FileInputStream inNasRaw = new FileInputStream(zipfile);
		BufferedInputStream inNas = new BufferedInputStream( inNasRaw );
		try {
			// output the file content; a zero-length buffer would never reach end of stream
			byte[] buf = new byte[Math.max(1, (int) zipfile.length())];
			int readCount;
			// Copies in chunks until read returns -1. With a buffer sized to the whole file this
			// is usually a single read followed by the end-of-stream read.
			while ( ( readCount = inNas.read(buf)) != -1) {
				op.write(buf, 0, readCount );
			}
		} catch (Exception e) {
			// Read or write failures are only logged at debug level. The finally block still
			// closes both streams and the servlet output.
			Log.debug("Error opening the zip file", e.toString());
		} finally {
			// close the file
			inNas.close();
			inNasRaw.close();
			op.flush();
			op.close();
		}
	}	
	
	/**
	 * Tests containment on canonical paths. Path.startsWith compares whole name elements, so with
	 * a base of /data/coll the file /data/coll/x.zip matches but /data/collector2/x.zip does not.
	 */
	private boolean isInCollectorDataDirectory(File canonicalFile) throws IOException {
		File baseDir = new File(ServerProperties.getCollectorDataDirectory()).getCanonicalFile();
		return canonicalFile.toPath().startsWith(baseDir.toPath());
	}
	
    /**
	 * Downloads a Collector zip file from the Cloud: S3
	 * @param zipfilepath: Cloud location of the zip file
	 * @throws IOException
	 */
	
	public void downloadCloudZipFile(String zipfilepath, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// download the zip file
		String zipfilename = zipfilepath + ".zip";
		// The region is placed in a thread-local before the manager lookup and read, which
		// presumably consult it to pick the storage region. It is removed in the finally block
		// because servlet threads are reused across requests.
		NdcRestServiceThreadLocalContextHolder.put("region_key", request.getParameter("region"));
		S3CollectorManager s3CollectorManager = NDCRestServiceLookUp.getS3CollectorManagerImpl();
		// The object is read with the path as given, without ".zip". The ".zip" suffix in
		// zipfilename is used only for the MIME lookup and the download file name.
		Object obj = s3CollectorManager.read(zipfilepath);
		// The stored object is expected to be a serialized Payload in byte-array form, and the zip
		// content is taken from its getZipFileBytes field.
		Payload payload = (Payload) SerializationUtil.deSerialize((byte[])obj);
		
		ServletOutputStream op =  response.getOutputStream();
		ServletContext context = getServletConfig().getServletContext();
		String mimetype = context.getMimeType(zipfilename);
		
		response.setContentType(( mimetype != null )?mimetype:"application/zip");  
		response.setContentLength(payload.getZipFileBytes().length);
		response.setHeader( "Content-Disposition", "attachment; filename=\"" + zipfilename + "\"" );
				
		ByteArrayInputStream inRaw = new ByteArrayInputStream(payload.getZipFileBytes());
		BufferedInputStream inNas = new BufferedInputStream( inRaw );
		try {
			// output the file content
			byte[] buf = payload.getZipFileBytes();
			int readCount;
			// The stream over the payload bytes is copied into the array returned by
			// getZipFileBytes and then written out.
			while ( ( readCount = inNas.read(buf)) != -1) {
				op.write(buf, 0, readCount );
			}
		} catch (Exception e) {
			Log.debug("Error opening the zip file", e.toString());
		} finally {
			// close the file
			inNas.close();
			inRaw.close();
			op.flush();
			op.close();
			// remove the region_key
			NdcRestServiceThreadLocalContextHolder.threadCleanupKey("region_key");
		}
	}	
	
	
	/**
	 * Reads the filter parameters, validates the date range and opens the HTML page. It then
	 * queries through the Result1AccessUtilitiesIF implementation and hands the rows to the
	 * renderer, and finally closes the page. regsysid and payloadtype may be repeated, so they are
	 * read as arrays.
	 */
	private void generateCollectorUtilitySearchQuery(HttpServletRequest request, HttpServletResponse response, String type) throws ServletException, IOException {

		String startDate = request.getParameter("start_date");
		String endDate = request.getParameter("end_date");
		
		String sitecode =  request.getParameter("centerCode");
		String candidateid =  request.getParameter("candidateid");
		String clientip =  request.getParameter("clientip");
		String clienthostname = request.getParameter("clienthostname");
		String[] regsysidList = request.getParameterValues("regsysid");
		String[] payloadTypeList = request.getParameterValues("payloadtype");
		String clientmac = request.getParameter("clientmac");
		String sortColumn = request.getParameter("sort_by");
		String sortOrder = request.getParameter("order");
		
		// Dates are validated before any output is written, so timestampError can still set its
		// own content type on an unused response.
		if (!validateDateFormat(startDate, endDate)) {
			timestampError(response, "The \"Last Upload Date\" cannot be null, has to be a valid calendar date, must be in the form of \"mm/dd/yyyy\" and the ending must be greater/equal than starting date!");
			return ;
		}
		
		response.setContentType("text/html; charset=ISO-8859-1");
		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>"+ "Status Search Results" + "</title>");
		out.println("</head>");
		out.println("<body topmargin='10' leftmargin='20'>");
		out.println("<table border='0' width='100%'>");

		try {
			Result1AccessUtilitiesIF result1 = Result1AccessFactory.getResult1AccessUtilities();
			ArrayList<CollectorUtilData> collectorutildatalist = new ArrayList<CollectorUtilData>();
			collectorutildatalist = (ArrayList<CollectorUtilData>) result1.getCollectorUtilData(sitecode, candidateid, startDate, endDate, 
					clientip, clienthostname, regsysidList, payloadTypeList, clientmac, sortColumn, sortOrder);

			generateCollectorUtilitySearchResultsPage(request, out, collectorutildatalist);
		
		} catch (Exception e) {
			Log.error("Failed to generate collector upload search results, query: {}", e.toString());
			// Rethrowing as ServletException leaves the page half written, with the table and body
			// never closed.
			throw new ServletException("Failed to generate collector upload search results, query: ", e);
		}

		out.println("</table>");
		out.println("</form>");
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}

	public static void timestampError(HttpServletResponse response, String msg)
			throws IOException {
		response.setContentType("text/html; charset=ISO-8859-1");
		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>" + "Timestamp Error" + "</title>");  
		out.println("</head>");
		out.println("<body topmargin='10' leftmargin='20'>");
		// The message is inserted without escaping, so callers must pass fixed text rather than
		// request input.
		out.println("<h3 align='center'>" + msg + "</h3>");
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}
	
	private void generateCollectorUtilitySearchResultsPage(HttpServletRequest request, 
			PrintWriter out, ArrayList<CollectorUtilData> collectorDataList) {

		// The data layer is assumed to cap results at this limit, so a size exactly equal to it is
		// treated as a truncated search. For example, with a limit of 500 and 500 rows returned,
		// the warning is shown above the table.
		int count = ServerProperties.getCollectorResultDataUpLimit();
		if (collectorDataList.size() == count) {
			String msg = "Your search has returned " + count
					+ " or more rows, which is beyond the limit that this page will display. Please narrow your search criteria to reduce the number of rows returned.";  
			out.println("<b><font color='#FF0000' size='2'>" + msg + "</font></b><br>");
		}
		ArrayList<String> zipfilepathlist = new ArrayList<String>();
		// Creates a session if none exists. The file path list and the data rows are stored in it
		// after the loop.
		HttpSession session = request.getSession();
		
		out.println("Total number of rows returned: " + collectorDataList.size());

		out.println("<tr>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Day</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Reg Sys ID</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Payload Type</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Site Code</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Candidate ID</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Client IP</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Client MAC</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Client Host Name</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Client Date</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Recieved From IP</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>IBT Server Instance</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Email</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>Region</font></th>");
		out.println("<th bgcolor='#DDDDDD'><font size='2'>File Path</font></th>");
		out.println("</tr>");
		
		for (int i = 0; i < collectorDataList.size(); i++) {
			CollectorUtilData collectorutildata = collectorDataList.get(i);
			String uploadDateString = collectorutildata.getUpload_dtm().toString();
			String clientDateString = collectorutildata.getClient_dtm().toString();
			
			out.println("<tr>");		
			// Everything from the first '.' of the date's string form onward is dropped, such as a
			// fractional-seconds suffix. The string must contain a '.', otherwise indexOf returns
			// -1 and substring throws.
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + uploadDateString.substring(0, uploadDateString.toString().indexOf('.')) + "</font></td>");
			// Every value taken from the database row is passed through escapeHtml before output,
			// which also turns a null field into the text "null".
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getReg_sys_id()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getPayld_typ_name()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getSitecode()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getApnt_num()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getClient_ip_adr()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getClient_mac_adr()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getClient_host_name()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + clientDateString.substring(0, clientDateString.indexOf('.')) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getRcvd_ip_adr()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getIbt_server_name()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getEmailAddress()) + "</font></td>");
			out.println("<td  " + ((i % 2 == 0) ? "" : "bgcolor='#E4E4E4'") + "><font size='2'>" + escapeHtml(collectorutildata.getAwsRegion()) + "</font></td>");
			
			//Start:File Path
			String collectorDataDir =  ServerProperties.getCollectorDataDirectory();				
			SimpleDateFormat DF_YEAR_MONTH_DAY = new SimpleDateFormat("yyyyMMdd");
			// The day directory is the collector data directory plus the upload date formatted as
			// yyyyMMdd.
			String collectorDayDir = collectorDataDir + File.separatorChar + DF_YEAR_MONTH_DAY.format(collectorutildata.getUpload_dtm());
			String recd_ip_adr = collectorutildata.getRcvd_ip_adr();
			// A literal '%' in the received address is written as "%25". When the link's query
			// string is decoded on the download request, the filepath parameter then comes back
			// with the original '%' and matches the directory on disk.
			if(recd_ip_adr.contains("%")){
				recd_ip_adr = recd_ip_adr.replace("%", "%25");
			}
			String region = collectorutildata.getAwsRegion();
			String payloadDirPath = "";
			String zipfilepath = "";
			// A value containing ".zip" is treated as a bare file name under
			// dataDir/yyyyMMdd/regSysId/payloadType/siteCode/apntNum/receivedIp. Any other value
			// is used as-is as the full path, which is also how cloud entries are addressed.
			if (  collectorutildata.getNas_dir_path().contains(".zip"))
			{
				payloadDirPath = collectorDayDir + File.separatorChar + collectorutildata.getReg_sys_id() + File.separatorChar + collectorutildata.getPayld_typ_name() + 
						File.separatorChar + collectorutildata.getSitecode() + File.separatorChar + collectorutildata.getApnt_num() + File.separatorChar + recd_ip_adr;
				
				zipfilepath = payloadDirPath +  File.separator + collectorutildata.getNas_dir_path();
			}
			else
			{
				zipfilepath = collectorutildata.getNas_dir_path();
			}
			
			zipfilepathlist.add(i, zipfilepath);
			// These session and request attributes are overwritten on each iteration, so after the
			// loop they hold only the last row's path, index and region.
			session.setAttribute("filepathdirfromdb", zipfilepathlist.get(i));
			session.setAttribute("counter", i);
			request.setAttribute("filepath", zipfilepathlist.get(i));
			request.setAttribute("region", region);
			// The link carries the row index, region and path, so doGet can route it to the cloud
			// or local download. The values are HTML-escaped but not URL-encoded.
			out.println("<td bgcolor='#DDDDDD'><font size='2'><a href =\"CollectorUploadSearchServlet?i="+ i + "&region=" + escapeHtml(collectorutildata.getAwsRegion()) + "&filepath=" + escapeHtml(zipfilepathlist.get(i)) +"\">ZipFile</a></font></td>");
			//End: File Path			
			out.println("</tr>");
		}
		// The full per-row path list and result rows are kept in the session, replacing whatever a
		// previous search stored there.
		session.setAttribute("zipfilepathlist", zipfilepathlist);
		session.setAttribute("collectordatalist", collectorDataList);
	}

	/**
	 * Replaces the five HTML-significant characters with entities and copies every other character
	 * unchanged. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. String.valueOf turns a
	 * null argument into "null" instead of throwing.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean validStartEndDate(String startDate, String endDate) {
		if (startDate == null || startDate.equals(""))
			return false;
	
		if (startDate != null && !startDate.equals("")) {
			// Only exact 10-character strings are accepted, so MM/dd/yyyy with zero padding is
			// required before the fixed substring positions are used.
			if (startDate.length() != 10) {
				return false;
			}
	
			Timestamp startTimestamp;
			try {
				// Rearranges MM/dd/yyyy into the yyyy-MM-dd hh:mm:ss.f form that Timestamp.valueOf
				// requires. A malformed value makes valueOf throw IllegalArgumentException, which
				// is reported as false.
				startTimestamp = Timestamp.valueOf(startDate.substring(6) + "-"
								  + startDate.substring(0, 2) + "-" + startDate.substring(3, 5) + " 00:00:00.00");
			} catch (IllegalArgumentException e) {
				return false;
			}
			// A missing or empty end date is accepted, leaving the range open-ended.
			if (endDate == null || endDate.equals(""))
				return true;
			if (endDate != null && !endDate.equals("")) {
				if (endDate.length() != 10) {   
					return false;
				}
				Timestamp endTimestamp;
				try {
					endTimestamp = Timestamp.valueOf(endDate.substring(6) + "-"
							+ endDate.substring(0, 2) + "-"
							+ endDate.substring(3, 5) + " 00:00:00.00");
				} catch (IllegalArgumentException e) {
					return false;
				}
				// Equal start and end dates pass; only a start later than the end fails.
				if (startTimestamp.getTime() > endTimestamp.getTime()) {
					return false;
				}
			}
		}
	
		return true;
	}

	/**
	 * This method checks whether both date strings match the MM/dd/yyyy
	 * format and the end date is not before the start date
	 * 
	 * @param startDate
	 * @param endDate
	 * @return true if both dates parse and format back to the given strings
	 *         and the end date is not before the start date, false otherwise
	 */

	public static boolean validateDateFormat(String startDate, String endDate) {

		String[] formatStrings = {  "MM/dd/yyyy" };
		boolean isValidFormat = false;
		for (String formatString : formatStrings) {
			try {
				// The default-locale date instance is cast to SimpleDateFormat so a fixed pattern
				// can be applied to it.
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
						.getDateInstance();
				sdf.applyPattern(formatString);
				// With leniency off, out-of-range fields such as month 13 or day 32 make parse
				// throw instead of rolling over into the next month or year.
				sdf.setLenient(false);
				Date startDateObj = sdf.parse(startDate);
				Date endDateObj = sdf.parse(endDate);
				// The round-trip check rejects input that parses but is not in canonical form. An
				// unpadded month like 1/05/yyyy reformats as 01/05/yyyy, and trailing text that
				// parse ignores is also caught.
				if (!startDate.equals(sdf.format(startDateObj))) {
					isValidFormat = false;
					return isValidFormat;
				}
				if (!endDate.equals(sdf.format(endDateObj))) {
					isValidFormat = false;
					return isValidFormat;
				}
				// Equal dates are valid. Only an end strictly before the start fails.
				if (endDateObj.before(startDateObj)) {
					isValidFormat = false;
					return isValidFormat;
				}
				
				isValidFormat = true;				
			} catch (Exception e) {
				// Null dates reach here too, because parse(null) throws, so a missing start or end
				// date makes the whole check return false.
				isValidFormat = false;
			}
		}
		return isValidFormat;
	}

}
