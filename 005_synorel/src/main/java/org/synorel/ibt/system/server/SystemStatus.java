/*
 * Logs a comma-separated memory and package status line once a minute. The constructor writes the
 * column header and seeds the iBTTotalPkgCnt system property with 0. Running the thread starts a
 * Timer whose StatusTimer task, after a one-minute delay and then every minute, reads heap figures
 * and package counts from the cache manager and logs one row matching that header.
 */
package org.synorel.ibt.system.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemStatus extends Thread {

	private static Timer timer;

	private static final Logger logger = LoggerFactory
			.getLogger(SystemStatus.class);

	private static long intervalMillis = 60000L;

	public SystemStatus() {
		logger.info("MemMax,MemFree,MemTotal,MemUse,Total Pkgs Count,Loaded Pkgs Count");

		System.setProperty("iBTTotalPkgCnt", "0");
	}

	@Override
	public void run() {
		// run() only schedules and returns; the Timer's own thread does the repeated work. Each
		// call replaces the shared static timer.
		timer = new Timer();
		timer.schedule(new StatusTimer(), intervalMillis, intervalMillis);
	}

	public static class StatusTimer extends TimerTask {
		@Override
		public void run() {
			long Mmax = Runtime.getRuntime().maxMemory();
			long Mfree = Runtime.getRuntime().freeMemory();
			long Mtotal = Runtime.getRuntime().totalMemory();
			long Muse = Mtotal - Mfree;

			// Counts only packages that report themselves loaded, tallied per program system code.
			int loadedPkgsCnt = 0;
			HashMap programCounts = new HashMap();
			List lpkgs = CacheManager.getInstance().getLoadedPackages();
			for (Iterator iter = lpkgs.iterator(); iter.hasNext();) {
				PackageAdminData pkgAdm = (PackageAdminData) iter.next();
				if (pkgAdm.isPackageLoaded()) {
					loadedPkgsCnt++;
					Integer programCount = (Integer) programCounts.get(pkgAdm
							.getProgramSystemCode());
					if (programCount == null) {
						programCounts.put(pkgAdm.getProgramSystemCode(), Integer.valueOf(1));
					} else {
						programCounts.put(pkgAdm.getProgramSystemCode(), Integer.valueOf(programCount.intValue() + 1));
					}
				}
			}
			// Builds text such as 3;ABC(2);XYZ(1): the loaded total, then each code with its
			// count, in HashMap iteration order.
			String programCountStr = String.valueOf(loadedPkgsCnt);
			for (Iterator iter = programCounts.keySet().iterator(); iter.hasNext();) {
				String programCode = (String) iter.next();
				programCountStr = programCountStr + ";" + programCode + "("
						+ programCounts.get(programCode) + ")";
			}

			// Starts from the iBTTotalPkgCnt property; under the BACKUP-MASTER or SLAVE cache
			// options it is replaced by the size of the whole package list, loaded or not.
			String pkgCnt = System.getProperty("iBTTotalPkgCnt");
			if ((((ServerProperties.getCacheOption().equals("BACKUP-MASTER")) || (ServerProperties.getCacheOption().equals("SLAVE"))))) {
				// get count from cachemanager
				pkgCnt = String.valueOf(lpkgs.size());
			}

			logger.info("{},{},{},{},{},{}"
					, new Object[] { Long.valueOf(Mmax), Long.valueOf(Mfree), Long.valueOf(Mtotal), Long.valueOf(Muse), pkgCnt, programCountStr });
		}
	}
}
