/*
 * Serves files from the server log directory to users who pass the permission check, either as a
 * raw download or as an HTML page of selected lines. doGet reads the request parameters, confines
 * the file to the log directory, and then picks one of three filters: keyword match (optionally
 * with related follow-on lines), timestamp range, or the first N lines. The helpers
 * makeKeywordList, isKeywordInLine, getRelatedWord, isRelated and getTimestamp do the per-line
 * tests. The page header reports the line count and the start and end positions collected during
 * the scan.
 */
package org.synorel.ibt.utilities.server;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class ServerLogServlet extends HttpServlet {
	
	/**
	 * Each key is searched for as a substring of a matching line, and the mapped value becomes the
	 * word that marks later lines as related.
	 */
	private static final HashMap<String, String> RELATED_WORD_LIST = new HashMap<String, String>();
	
	static {
		RELATED_WORD_LIST.put("StatusUpdateClient", "StatusUpdateClient");
	}
	
	public ServerLogServlet() {
	}
	
	public void doGet(HttpServletRequest request,
					  HttpServletResponse response)
		throws ServletException, IOException {
		// Without the permission nothing is written, so the caller gets an empty response.
		if (checkPermission()) {
			String fileName = request.getParameter("file");
			String keyword = request.getParameter("keyword");
			String maxString = request.getParameter("max");
			String viewModeParam = request.getParameter("viewmode");
			// A maxLines of 0 means no limit; a non-numeric "max" makes parseInt throw
			// NumberFormatException.
			int maxLines = 0;
			if (maxString != null) {
				maxLines = Integer.parseInt(maxString);
			}
			boolean downloadFile = false;
			if ("download".equals(viewModeParam)) {
				downloadFile = true;
			}
			// Boolean.valueOf is true only for "true" in any case, so an absent parameter reads as
			// false.
			boolean isExactPhrase = Boolean.valueOf(request.getParameter("exact")).booleanValue();
			boolean isIncludeRelated = Boolean.valueOf(request.getParameter("include")).booleanValue();
			String startTime = request.getParameter("start");
			String endTime = request.getParameter("end");
			ArrayList<String> outBuffer = new ArrayList<String>();
			// These three counters feed the page header; startLine keeps 1 unless a filter
			// replaces it.
			long startLine = 1;
			long numLine = 0;
			long endLine = 0;
			String logfile = ServerProperties.getLogDirectory() + File.separator + fileName;
			File file = new File(logfile);
			// only files inside the log directory may be read
			File logDir = new File(ServerProperties.getLogDirectory());
			// Canonical paths resolve "..", so a name such as "../other" lands outside the log
			// directory and the request ends with an empty response.
			if (!file.getCanonicalPath().startsWith(logDir.getCanonicalPath() + File.separator)) {
				return;
			}
			if (downloadFile) {
				ServletOutputStream op = response.getOutputStream();
				ServletContext context = getServletConfig().getServletContext();
				String mimetype = context.getMimeType(logfile);
				response.setContentType((mimetype != null) ? mimetype : "application/octet-stream");
				// The file length is cast to int, so the declared length only matches for files
				// under 2 GB.
				response.setContentLength((int)file.length());
				response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
				byte[] bbuf = new byte[fileName.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				int length = 0;
				// Copies the file to the response in chunks the size of bbuf until read returns -1
				// at end of file.
				while (in != null && ((length = in.read(bbuf)) != -1)) {
					op.write(bbuf,0,length);
				}
				in.close();
				op.flush();
				op.close();
			} else {
				// RandomAccessFile.readLine maps each byte to one char, which fits the ISO-8859-1
				// charset declared for the page.
				RandomAccessFile reader = new RandomAccessFile(file, "r");
				String line = reader.readLine();
				// && binds tighter than ||, so a non-empty keyword or any start time chooses
				// filtering, and a start time takes the timestamp branch even when a keyword is
				// given.
				if (keyword != null && !keyword.equals("") || startTime != null) {
					if (startTime == null) {
						ArrayList<ArrayList<String>> keywordList = makeKeywordList(isExactPhrase, keyword);
						boolean isKeywoodIn = false;
						String relatedWord = null;
						long count = 1;
						while (line != null) {
							if (maxLines != 0 && numLine >= maxLines) {
								break;
							}
							// Once a line has matched, following lines that isRelated accepts are
							// kept without testing the keyword again; the first line that fails
							// drops to the else branch.
							if (isIncludeRelated && isKeywoodIn && isRelated(line, relatedWord)) {
								outBuffer.add(line);
								numLine ++;
								endLine = count;
							} else {
								// isKeywoodIn and relatedWord carry over to the next line, which
								// is how a match opens a run of related lines.
								isKeywoodIn = isKeywordInLine(keywordList, line);
								if (isIncludeRelated) {
									relatedWord = getRelatedWord(line);
								}
								if (isKeywoodIn) {
									// startLine is replaced by count while it still holds 1.
									if (startLine == 1) {
										startLine = count;
									}
									outBuffer.add(line);
									numLine ++;
									endLine = count;
								}
							}
							line = reader.readLine();
							count ++;
						}
					} else {
						Timestamp startTimestamp = getTimestamp(startTime);
						if (startTimestamp == null) {
							generateErrorPage(response);
							reader.close();
							return;
						}
						Timestamp endTimestamp = null;
						// A blank or missing end time leaves the range open-ended.
						if (endTime != null && endTime.trim().length() > 0) {
							endTimestamp = getTimestamp(endTime);
							if (endTimestamp == null) {
								generateErrorPage(response);
								reader.close();
								return;
							}
						}
						boolean isFound = false;
						long count = 1;
						// The max limit is not checked in this branch; the scan runs to the end
						// time or end of file.
						while (line != null) {
							Timestamp time = getTimestamp(line);
							// Lines with no leading timestamp, such as stack-trace lines, are kept
							// once any line has fallen in range.
							if (time == null && isFound) {
								outBuffer.add(line);
								numLine ++;
								endLine = count;
							} else if (time != null && time.getTime() >= startTimestamp.getTime() &&
									   (endTimestamp == null || time.getTime() <= endTimestamp.getTime())) {
								if (startLine == 1) {
									startLine = count;
								}
								outBuffer.add(line);
								numLine ++;
								endLine = count;
								isFound = true;
							} else if (time != null && endTimestamp != null && time.getTime() > endTimestamp.getTime()) {
								break;
							}
							
							line = reader.readLine();
							count ++;
						}
					}
				} else {
					// With no filter, lines are copied from the top until max is reached, so
					// endLine equals the count and startLine stays 1.
					while (line != null) {
						if (maxLines != 0 && numLine >= maxLines) {
							break;
						}
						numLine ++;
						outBuffer.add(line);
						line = reader.readLine();
					}
					endLine = numLine;
				}
				reader.close();
				response.setContentType("text/html; charset=ISO-8859-1");
				PrintWriter out = response.getWriter();
				out.println("<html>");
				out.println("<head>");
				out.println("<title>Server Log</title>");
				out.println("</head>");
				out.println("<body>");
				out.println("<table border='0' width='100%' bgcolor='#DDDDDD'>");
				out.println("<tr>");
				out.println("<td width='100%'><b>" + "Log File: " + escapeHtml(fileName) + "; " +
									"Number of Lines: " + numLine + "; " +
									"Start Position: " + startLine + "; " +
									"End Position: " + endLine + "</b></td>");
				
				out.println("</tr>");
				out.println("</table>");
				out.println("<pre><font face='Courier New' size='2'>");
				for (String anOutBuffer : outBuffer) {
					out.println(escapeHtml(anOutBuffer));
				}
				out.println("</font></pre>");
				out.println("</body>");
				out.println("</html>");
				out.flush();
			}
		}
	}
	
	/**
	 * Replaces the five HTML-special characters so file names and log text show as text; null
	 * passes through.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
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
	 * Requires the server-log permission for level_4_role.
	 */
	private boolean checkPermission() {
		return IBTSecurityUtil.hasPermission("ACCSS_SRVR_LOG", new String[]{
				"level_4_role"});
		
	}
	
	/**
	 * Written when the start or end parameter has no parseable timestamp at its front.
	 */
	private void generateErrorPage(HttpServletResponse response)
		throws IOException {
		response.setContentType("text/html; charset=ISO-8859-1");
		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>Server Log</title>");
		out.println("</head>");
		out.println("<body>");
		out.println("<h2 align='center'>Invalid timestamp format!</h2>");
		out.println("</font></pre>");
		out.println("</body>");
		out.println("</html>");
		out.flush();
	}
	
	/**
	 * The line is upper-cased to match the upper-cased keywords; it matches if every word of any
	 * one group occurs in it. With groups [[ERROR, TIMEOUT], [FATAL]], "fatal x" matches and
	 * "error only" does not.
	 */
	private boolean isKeywordInLine(ArrayList<ArrayList<String>> keywordList, String line) {
		String checkLine = new String(line).toUpperCase();
		for (int i = 0; i < keywordList.size(); i ++) {
			ArrayList<String> wordList = keywordList.get(i);
			boolean allFound = true;
			for (int j = 0; j < wordList.size(); j ++) {
				if (checkLine.indexOf(wordList.get(j)) == -1) {
					allFound = false;
					break;
				}
			}
			if (allFound) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the mapped value of the first key found in the line, or null when none occurs.
	 */
	private String getRelatedWord(String line) {
		Iterator iterator = RELATED_WORD_LIST.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String)iterator.next();
			if (line.indexOf(key) != -1) {
				return RELATED_WORD_LIST.get(key);
			}
		}
		return null;
	}
	
	/**
	 * A line is related if its first char is whitespace, if the first " :" ends the trimmed line,
	 * or if it contains the related word in any case. "Caused by :" has " :" at 9, and 9 + 2
	 * equals its length 11, so it counts.
	 */
	private boolean isRelated(String line, String word) {
		String checkLine = new String(line).toUpperCase();
		return checkLine.length() > 0 && (checkLine.substring(0, 1).trim().length() == 0 ||
										  (checkLine.indexOf(" :") != -1 && checkLine.trim().length() == checkLine.indexOf(" :") + 2) ||
										  (word != null && checkLine.indexOf(word.toUpperCase()) != -1));
	}
	
	/**
	 * Exact mode keeps the whole upper-cased keyword as one group; otherwise "|" splits groups and
	 * spaces split words, so "disk full|fatal" gives [[DISK, FULL], [FATAL]].
	 */
	private ArrayList<ArrayList<String>> makeKeywordList(boolean isExactPhrase, String keyword) {
		ArrayList<ArrayList<String>> keywordList = new ArrayList<ArrayList<String>>();
		if (isExactPhrase) {
			ArrayList<String> wordList = new ArrayList<String>();
			wordList.add(keyword.toUpperCase());
			keywordList.add(wordList);
		} else {
			StringTokenizer token = new StringTokenizer(keyword, "|");
			while (token.hasMoreTokens()) {
				String words = token.nextToken().toUpperCase();
				ArrayList<String> wordList = new ArrayList<String>();
				StringTokenizer st = new StringTokenizer(words, " ");
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					wordList.add(s.trim());
				}
				keywordList.add(wordList);
			}
		}
		return keywordList;
	}
	
	/*
	 * Parses a leading "yyyy-MM-dd HH:mm:ss" timestamp; returns null if there is none.
	 */
	private Timestamp getTimestamp(String line) {
		// Characters 0-3, 5-6, 8-9 and 11-18 are taken and the separators at 4, 7 and 10 are not
		// checked; ".00" adds the fraction that Timestamp.valueOf accepts, and malformed text
		// throws IllegalArgumentException, which becomes null.
		if (line != null && line.length() >= 19) {
			String year = line.substring(0, 4);
			String month = line.substring(5, 7);
			String day = line.substring(8, 10);
			String time = line.substring(11, 19);
			try {
				return Timestamp.valueOf(year + "-" + month + "-" + day + " " + time + ".00");
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}
}
