/*
 * Serves an admin page for choosing packages to load into the cache, and then loads the chosen
 * ones. GET asks CacheManager for the loadable packages. It writes a form with three checkboxes
 * per package (select, eSKM check, DB load) and a separate table for packages flagged as errors.
 * POST reads those checkbox values, matches them to admin data read from ServerProperties, and
 * passes each package to CacheLoader. Both handlers check permission first, then call
 * isLoadNewBlocked, which refuses the request while the polling thread is busy or another manual
 * load holds it suspended.
 */
package org.synorel.ibt.utilities.server.cachemanager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.synorel.ibt.delivery.server.common.paramdata.AdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.security.IBTSecurityUtil;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class LoadPackageServlet extends HttpServlet {
	private static final Logger Log = LoggerFactory.getLogger(LoadPackageServlet.class);

	/**
	 * Builds the selection page from CacheManager's package list. Error packages are kept out of
	 * the form and listed in a second table. Only the checkbox names and values in this form are
	 * read back by doPost.
	 */
	public void doGet (HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		if (checkPermission()) {			
			// When blocked, isLoadNewBlocked has already written and flushed its own page, so
			// returning here keeps a second page from being appended.
			if (isLoadNewBlocked(response)) {
				return;
			}

			List<PackageAdminData> packageList = CacheManager.getInstance().getPackageListToLoad();

			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html><head>");
			out.println("<title>Load Package</title>");

			out.println("<script>");
			out.println("function loadPackage() {");
			//validate that a package checkbox is selected
			out.println("  var checked = \"no\";");
			// With exactly one row, check_pkg is a single input whose length is undefined, so the
			// first branch reads its checked flag directly. With several rows, it is a collection
			// and the loop scans it.
			out.println("  if (load_package.check_pkg.length == null && load_package.check_pkg.checked) {");
			out.println("     checked = \"yes\";");
			out.println("  } else {");
			out.println("    for (i = 0; i < load_package.check_pkg.length; i++) {");
			out.println("      if (load_package.check_pkg[i].checked) {");
			out.println("        checked = \"yes\";");
			out.println("        break;");
			out.println("      }");
			out.println("    }");
			out.println("  }");

			//form submit if validation passes
			out.println("  if (checked == \"no\") {");
			out.println("    alert(\"You must select at least one package to load!\");");
			out.println("  } else {");
			out.println("    load_package.submit();");
			out.println("  }");
			out.println("  document.getElementById('load').disabled = true;");
			out.println("}");
			out.println("</script>");

			out.println("</head>");
			out.println("<body>");

			// Error packages count toward this size. A list made only of error packages therefore
			// still reaches the form branch, which then shows no submit button.
			if (packageList.size() == 0) {
				out.println("<h2 align='center'>All packages have been loaded!</h2>");
			} else {
				//display all loadable packages, and get the user's selection(s)
				out.println("<form method='post' action='LoadPackageServlet' name='load_package'>");
				out.println("<div align='center'>");
				out.println("<center>");
				out.println("<table border='0' width='100%'>");
				out.println("<caption>Loadable Package List</caption>");
				out.println("<tr>");
				out.println("<th width='15%' bgcolor='#DDDDDD'><font size='2'>Package</font></th>");
				out.println("<th width='15%' bgcolor='#DDDDDD'><font size='2'>Load Date</font></th>");
				out.println("<th width='15%' bgcolor='#DDDDDD'><font size='2'>Expired Date</font></th>");
				out.println("<th width='20%' bgcolor='#DDDDDD'><font size='2'>Admin</font></th>");
				out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Run Mode</font></th>");
				out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Check eSKM</font></th>");
				out.println("<th width='10%' bgcolor='#DDDDDD'><font size='2'>Force DB Load</font></th>");
				out.println("<th width='5%' bgcolor='#DDDDDD'><font size='2'>Selected</font></th>");
				out.println("</tr>");

				int count = 0;
				// Records whether any row was skipped here, so the error table below is written
				// only when needed.
				boolean isErrorPackage = false;
				for (PackageAdminData pkgAdminData : packageList) {
					if (pkgAdminData.isError()) {
						isErrorPackage = true;
						continue;
					}

					// Shading follows count, the number of rows already written, not the list
					// position. Skipped error rows therefore don't break the alternation: for [ok,
					// error, ok] the two written rows get F2F2F2, then DDDDDD.
					String bgcolor;
					if (count%2 ==0)
						bgcolor = "bgcolor='#F2F2F2'";
					else
						bgcolor = "bgcolor='#DDDDDD'";
					count++;

					String s = "";
					for (AdminData adminData : pkgAdminData.getAdminList()) {
						s = s + adminData.getAdminCode() + ": " 
								+ adminData.getAdjAdminStartDateString() + " to " 
								+ adminData.getAdjAdminEndDateString() + "<br>";
					}
					// Drops the trailing four-character "<br>" left by the loop, e.g. "A1: d1 to
					// d2<br>" becomes "A1: d1 to d2". An empty admin list leaves s empty and skips
					// this step.
					if (s.length() > 0) {
						s = s.substring(0, s.length() - 4);
					}

					out.println("<tr>");
					out.println("<td width='15%' " + bgcolor + "><font size='2'>" 
							+ pkgAdminData.getPkgId() + "</font></td>");
					out.println("<td width='15%' " + bgcolor + "><font size='2'>" 
							+ pkgAdminData.getLoadDateString() + "</font></td>");
					out.println("<td width='15%' " + bgcolor + "><font size='2'>" 
							+ pkgAdminData.getExpirationDateString() + "</font></td>");
					out.println("<td width='20%' " + bgcolor + "><font size='2'>" 
							+ s + "</font></td>");
					out.println("<td width='10%' " + bgcolor + "><font size='2'>" 
							+ pkgAdminData.getPreBuiltObjectMode() + "</font></td>");
					// All three checkboxes carry the package id as their value. doPost tells them
					// apart by name and matches on that id. Only the check_pkg box starts checked.
					out.println("<td width='10%' align='center' " + bgcolor + "><input type='checkbox' name='check_eskm' value='" 
							+ pkgAdminData.getPkgId() + "'></td>");
					out.println("<td width='10%' align='center' " + bgcolor + "><input type='checkbox' name='db_load' value='" 
							+ pkgAdminData.getPkgId() + "'></td>");
					out.println("<td width='5%' align='center' " + bgcolor + "><input type='checkbox' name='check_pkg' value='" 
							+ pkgAdminData.getPkgId() + "' checked></td>");
					out.println("</tr>");
				}
				out.println("</table>");
				out.println("</center>");

				//create a submit button if loadable packages are found
				if (count > 0) {
					out.println("<input type='button' value='Submit' name='load' onClick='loadPackage()'>" 
							+ " <input type='reset' value='Reset' name='reset'>");
				}

				out.println("</div>");
				out.println("</form><br>");

				//display all packages with errors, which the user is not allowed to load
				if (isErrorPackage) {
					out.println("<center>");
					out.println("<table border='0' width='100%'>");
					out.println("<caption>Un-Loadable Package List</caption>");
					out.println("<tr>");
					out.println("<th width='25%' bgcolor='#DDDDDD'><font size='2'>Package</font></th>");
					out.println("<th width='75%' bgcolor='#DDDDDD'><font size='2'>Error Message</font></th>");
					out.println("</tr>");

					// Resets count so shading in the error table starts again at the light colour.
					count = 0;
					for (PackageAdminData pkgAdminData : packageList) {
						if (!pkgAdminData.isError()) {
							continue;
						}

						String bgcolor;
						if (count%2 ==0)
							bgcolor = "bgcolor='#F2F2F2'";
						else
							bgcolor = "bgcolor='#DDDDDD'";
						count++;

						out.println("<tr>");
						// Identifies the failed package by four fields joined with commas. Its
						// messages follow in the next cell, each ending in "<br>".
						out.println("<td width='25%' " + bgcolor + "><font size='2'>" 
								+ pkgAdminData.getPkgId() + ","
								+ pkgAdminData.getPkgStructure() + ","
								+ pkgAdminData.getDeliveryMethod() + ","
								+ pkgAdminData.getScoreModule() + "</font></td>");

						//create the error messages
						String msg = "";
						for (String s : pkgAdminData.getMessageList()) {
							msg = msg + s + "<br>";
						}

						out.println("<td width='75%' " + bgcolor + "><font size='2'>" 
								+ msg + "</font></td>");
						out.println("</tr>");
					}
					out.println("</table>");
					out.println("</center>");
				}
			}

			out.println("</body></html>");
			out.flush();

		} else {
			response.getWriter().println("You are not authorized to access this resource");
		}
	}

	/**
	 * Loads each package ticked in the GET form. It reports the packages that loaded and the ones
	 * that failed, with each failure's exception text.
	 */
	public void doPost (HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		if (checkPermission()) {
			if (isLoadNewBlocked(response)) {
				return;
			}

			// Reads the current synchronize setting before switching it off, so the finally block
			// can put back this value rather than forcing it on.
			boolean isAllowed = CacheManager.getInstance().isAllowSynchronize(null, null, null);

			try {
				// While this flag is set, isLoadNewBlocked turns away any other GET or POST, so
				// only one manual load runs at a time.
				CacheManager.getInstance().setPollingThreadSuspend(true);
				CacheManager.getInstance().setAllowSynchronize(false, "Manual Load Package");

				response.setContentType("text/html; charset=ISO-8859-1");
				PrintWriter out = response.getWriter();
				out.println("<html><head>");
				out.println("<title>Load Package</title>");
				out.println("</head>");
				out.println("<body>");

				ArrayList<String> loadedPkgs = new ArrayList<>();
				ArrayList<String> errorPkgs = new ArrayList<>();
				ArrayList<String> errorMessages = new ArrayList<>();

				// These parameter names match the checkbox names written by doGet. Only ticked
				// boxes are sent, so each array holds just the selected package ids.
				String[] packageList = request.getParameterValues("check_pkg"); 

				//packages whose admin data is re-read with the eSKM check
				String[] eSKMList = request.getParameterValues("check_eskm");
				Set<String> eSKMSet = new HashSet<>();
				// getParameterValues gives null when no box of that name was ticked. The set then
				// stays empty, and no package gets the eSKM check or the DB load.
				if (eSKMList != null) {
					eSKMSet.addAll(Arrays.asList(eSKMList));
				}
				//packages to be force-loaded from the DB
				String[] dbLoadList = request.getParameterValues("db_load");
				Set<String> dbLoadSet = new HashSet<>();
				if (dbLoadList != null) {
					dbLoadSet.addAll(Arrays.asList(dbLoadList));
				}
				
				//load the list of packages that can be pre-loaded
				List<PackageAdminData> pkgAdminList = ServerProperties.getPreloadPackage(
						ServerProperties.getInstanceId(),
						1,
						false, false);

				// Indexes the preload list by package id. If an id repeats, the later entry
				// replaces the earlier one.
				Map<String, PackageAdminData> pkgAdminMap = new HashMap<>();
				for (PackageAdminData data : pkgAdminList) {
					pkgAdminMap.put(data.getPkgId(), data);
				}

				for (String pkgId : packageList) {
					try {
						PackageAdminData pkgAdminData = pkgAdminMap.get(pkgId);

						// An id that is missing from the preload list is skipped without being
						// listed as loaded or as failed.
						if (pkgAdminData != null) {
							// For packages ticked under Check eSKM, the admin data is fetched
							// again through getPackageAdminData, and that result replaces the
							// preload entry before loading.
							if (eSKMSet.contains(pkgId)) {
								Log.info("LoadPackageServlet(): checking eSKM for package {}", pkgId);
								pkgAdminData = ServerProperties.getPackageAdminData(
										pkgId, 2);
							}
							
							boolean isDBLoad = dbLoadSet.contains(pkgId);
							Log.info("LoadPackageServlet(): isDBLoad = {} for package {}", isDBLoad, pkgId);
							CacheLoader.getInstance().loadPackage(pkgAdminData, 
									ServerProperties.isKeepPackageOnMaster(), null, false, isDBLoad);

							loadedPkgs.add("<li>" + escapeHtml(pkgId) + "</li>");
						}
					} catch (Throwable e) {
						errorPkgs.add("<li>" + escapeHtml(pkgId) + "</li>");
						errorMessages.add("<p>" + escapeHtml(pkgId) + ":<br>" + escapeHtml(e.toString()) + "</p>");
						Log.error("LoadPackageServlet", e);
					}
				}

				// The program-specific data and test code map checks run only when at least one
				// package loaded.
				if (loadedPkgs.size() > 0) {
					//update the program specific data and test code map cache
					CacheManager.getInstance().checkProgramSpecificData("PACKAGE CACHE: checking");
					CacheManager.getInstance().checkTestCodeMap("PACKAGE CACHE: checking");

					out.println("<p>The following packages have been successfully loaded into the cache.&nbsp;" 
							+ " Please \"Refresh\" the Cache Management screen for a completed package list.</p>");
					out.println("<ol>");
					for (String pkgId : loadedPkgs) {
						out.println(pkgId);
					}
					out.println("</ol>");
				}
				if (errorPkgs.size() > 0) {
					out.println("<p>The following packages are not loaded:</p>");
					out.println("<ol>");
					for (String pkgId : errorPkgs) {
						out.println(pkgId);
					}
					out.println("</ol>");
				}
				for (String msg : errorMessages) {
					out.println(msg);
				}

				out.println("</body></html>");
				out.flush();
			} finally {
				// Runs even if loading or writing throws: it restores the synchronize flag read at
				// the start, then clears the suspend flag so polling and later manual loads can go
				// ahead.
				CacheManager.getInstance().setAllowSynchronize(isAllowed, "Manual Load Package");
				CacheManager.getInstance().setPollingThreadSuspend(false);
			}
		} else {
			response.getWriter().println("You are not authorized to access this resource");
		}
	}

	/**
	 * Returns true after writing a complete "retry later" page, so callers must stop at once.
	 * Returns false and writes nothing when loading may proceed.
	 */
	private boolean isLoadNewBlocked(HttpServletResponse response) 
			throws IOException {
		//Check if the package polling thread is in processing
		Thread pkgPollingThread = CacheManager.getInstance().getCachePollingThread();
		Log.info("Package thread state = {}", pkgPollingThread == null ? "null" : pkgPollingThread.getState());
		// Any thread state other than TIMED_WAITING, such as RUNNABLE or BLOCKED, counts as busy.
		// A null polling thread does not block.
		if (pkgPollingThread != null 
				&& !pkgPollingThread.getState().equals(Thread.State.TIMED_WAITING)) {
			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html><head>");
			out.println("<title>Load Package</title>");
			out.println("<body>");
			out.println("<p>Package polling thread is in processing, please retry in few minutes.</p>");
			out.println("</body></html>");
			out.flush();

			return true;
		}

		//Check if any other package-loading is in process
		boolean isSuspended = CacheManager.getInstance().isPollingThreadSuspend();
		if (isSuspended)  {
			response.setContentType("text/html; charset=ISO-8859-1");
			PrintWriter out = response.getWriter();
			out.println("<html><head>");
			out.println("<title>Load Package</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<p>The manual package loading (\"Load New\") is in processing, please retry in few minutes.</p>");
			out.println("</body></html>");
			out.flush();

			return true;
		}

		return false;
	}

	/**
	 * Both handlers call this first. It asks IBTSecurityUtil whether the caller has
	 * ACCSS_CCHE_MNGMNT for the level_4_role role.
	 */
	public boolean checkPermission() {
		return IBTSecurityUtil.hasPermission("ACCSS_CCHE_MNGMNT", new String[] { "level_4_role" });
	}

	//escapes values written into the page as text; null is left as is
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
