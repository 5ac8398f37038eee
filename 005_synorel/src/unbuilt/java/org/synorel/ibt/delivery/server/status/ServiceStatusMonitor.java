/*
 * Tracks in-progress and finished request counts and response times for one named service, with an
 * optional per-method breakdown. Callers pair requestStarted and requestEnded on the same thread.
 * The start stores the method name and start time under the current thread, and the end removes
 * that entry to get the elapsed time, update the counters and feed the moving-average statistics.
 * Both of those methods are synchronized on the monitor, but the getters are not.
 */
package org.synorel.ibt.delivery.server.status;

import java.util.Hashtable;

import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.synorel.util.str.StringHelper;

public class ServiceStatusMonitor {

	private int completedCount;
	private int successCount;
	private int failedCount;
	private int servicingCount;
	private long lastCallTime;
	private boolean lastCallSuccessful;
	/**
	 * Each value has the form method + "|" + start millis, such as "login|1000". There is one
	 * entry per thread, so a second start on a thread before its end replaces the first.
	 */
	private Hashtable<Thread, String> requestKeys = new Hashtable<Thread, String>();
	private Hashtable<String, MovingAverageDoubleStatistic> methodStats = new Hashtable<String, MovingAverageDoubleStatistic>();
	/**
	 * Holds the number of requests in progress for each method, and is kept only when trackMethods
	 * is true.
	 */
	private Hashtable<String, Integer> methodServicingCounts = new Hashtable<String, Integer>();
	private MovingAverageDoubleStatistic serviceResponseTimeStats;
	private boolean trackMethods;
	private String serviceName;

	private boolean standaloneService;
	
	public ServiceStatusMonitor(String serviceName) {
		this(serviceName, false);
	}

	/**
	 * trackMethods decides whether per-method counts and timings are kept, while the service-wide
	 * response-time statistic is always kept.
	 */
	public ServiceStatusMonitor(String serviceName, boolean trackMethods) {
		this.serviceName = serviceName;
		serviceResponseTimeStats = new MovingAverageDoubleStatistic(60000);
		this.trackMethods = trackMethods;
	}

	/**
	 * Any exception inside is caught and dropped, so a monitoring failure never reaches the
	 * caller.
	 */
	public synchronized void requestStarted(String method) {
		try {
			servicingCount++;
			requestKeys.put(Thread.currentThread(), method + "|"
					+ System.currentTimeMillis());
			
			if (trackMethods) {
				Integer methodCount = (Integer) methodServicingCounts.get(method);
				if (methodCount == null) {
					methodCount = 0;
				}
				
				// A method seen for the first time starts from 0, so this call stores 1.
				methodCount = methodCount.intValue() + 1;
				methodServicingCounts.put(method, methodCount);
			}
		}
		catch (Throwable t) {
		}
	}

	/**
	 * Must run on the same thread as its matching requestStarted, because the start record is
	 * looked up by the current thread. Failures here are also caught and dropped.
	 */
	public synchronized void requestEnded(boolean successful) {
		try {
			lastCallTime = System.currentTimeMillis();
			lastCallSuccessful = successful;

			String[] params = StringHelper.getArray(
					(String) requestKeys.remove(Thread.currentThread()), "|");
			String method = params[0];
			long startTime = Long.parseLong(params[1]);

			// For example, the key "login|1000" ended at time 1250 gives method login and an
			// elapsedTime of 250 ms.
			long elapsedTime = System.currentTimeMillis() - startTime;

			servicingCount--;
			completedCount++;
			if (successful) {
				successCount++;
			}
			else {
				failedCount++;
			}

			if (trackMethods) {
				MovingAverageDoubleStatistic stats = (MovingAverageDoubleStatistic) methodStats
						.get(method);
				if (stats == null) {
					stats = new MovingAverageDoubleStatistic(60000);
					methodStats.put(method, stats);
				}
				stats.addEntry(elapsedTime);
				
				Integer methodCount = (Integer) methodServicingCounts.get(method);
				// Undoes the increment made by requestStarted. A method that was never counted
				// stays absent rather than being stored as -1.
				if (methodCount != null) {
					methodCount = methodCount.intValue() - 1;
					methodServicingCounts.put(method, methodCount);
				}
			}

			serviceResponseTimeStats.addEntry(elapsedTime);
		}
		catch (Throwable t) {
		}
	}

	public long getLastCallTime() {
		return lastCallTime;
	}

	public boolean isLastCallSuccessful() {
		return lastCallSuccessful;
	}

	public double[] getServiceResponseTimeStats() {
		return serviceResponseTimeStats.getStats();
	}

	/**
	 * Returns the table itself rather than a snapshot, so callers see later updates.
	 */
	public Hashtable<String, MovingAverageDoubleStatistic> getMethodStatsTable() {
		return methodStats;
	}

	public int getCompletedCount() {
		return completedCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public int getServicingCount() {
		return servicingCount;
	}
	
	/**
	 * Returns 0 for a method that was never started, and always 0 when trackMethods is false.
	 */
	public int getMethodServicingCount(String method) {
		Integer count = (Integer) methodServicingCounts.get(method);
		if (count != null) {
			return count.intValue();
		}
		
		return 0;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public String getServiceName() {
		return serviceName;
	}

	public boolean isStandaloneservice() {
		return standaloneService;
	}

	public void setStandaloneservice(boolean standaloneService) {
		this.standaloneService = standaloneService;
	}
}
