package org.synorel.ibt.system.server;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically logs memory usage and package counts.
 * 
 */
public class SystemStatus extends Thread {
	private static Timer autoUpdateTimer;
	private static final Logger Log = LoggerFactory.getLogger(SystemStatus.class);
	/**
	 * 60,000 ms, so the first log is written after one minute and then every minute.
	 */
	private static long updatePeriod = 60 * 1000;

	public SystemStatus () {
		// Logs the CSV header once, so the timer's rows line up with its columns.
		Log.info("MemMax,MemFree,MemTotal,MemUse,Total Pkgs Count,Loaded Pkgs Count");
		// Default total of 0, used unless the cache option below replaces it.
		System.setProperty("iBTTotalPkgCnt", "0");
	}

	// Timer is initialized and enabled when this thread runs.
	@Override
	public void run () {
		// Create Timer to monitor the load
		autoUpdateTimer = new Timer();
		// The timer thread is not a daemon, so it keeps running until cancelled. Each run of this
		// thread replaces the static reference.
		autoUpdateTimer.schedule(new StatusTimer(), //
				updatePeriod, // delay
				updatePeriod);

	}

	/**
	 * The timer that causes updates of status to get logged periodically.
	 */
	public static class StatusTimer extends TimerTask {

		@Override
		public void run () {
			final long memMax = Runtime.getRuntime().maxMemory();
			final long memFree = Runtime.getRuntime().freeMemory();
			final long memTotal = Runtime.getRuntime().totalMemory();
			// Used memory is total minus free within the current heap, not against maxMemory.
			final long memUsed = (memTotal - memFree);

			int pkgLoadedCount = 0;
			Integer count;
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			//
			// the logic here is to maintain a program count cache for logging
			// as below
			// Loaded Pkgs Count;program1(x);program2(y)...
			//
			List<PackageAdminData> pkgList = CacheManager.getInstance().getLoadedPackages();
			for (PackageAdminData adminData : pkgList) {
				if (adminData.isPackageLoaded()) {
					pkgLoadedCount++;
					count = map.get(adminData.getProgramSystemCode());
					if (count == null) {
						map.put(adminData.getProgramSystemCode(), 1);
					} else {
						// Counts loaded packages per program code. Example: codes A, A, B give
						// "3;A(2);B(1)". HashMap order is not fixed.
						map.put(adminData.getProgramSystemCode(), ++count);
					}
				}
			}

			String s = String.valueOf(pkgLoadedCount);
			for (String iBTProgramCode : map.keySet()) {
				s = s + ";" + (iBTProgramCode + "(" + map.get(iBTProgramCode) + ")");
			}

			String totalPackages = System.getProperty("iBTTotalPkgCnt");
			// Only in these two cache modes is the total taken from the cached list size;
			// otherwise the system property is used.
			if (ServerProperties.getCacheOption().equals("BACKUP-MASTER")
					|| ServerProperties.getCacheOption().equals("SLAVE")) {
				totalPackages = String.valueOf(pkgList.size());
			}
			Log.info("{},{},{},{},{},{}", memMax, memFree, memTotal, memUsed, totalPackages, s);
		}
	}
}
