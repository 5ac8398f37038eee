/*
 * Starts a daemon thread that, about once a second, writes a line to loadtest.log in the log
 * directory with a timestamp, a CPU ratio, total and free JVM memory, the active candidate count
 * and the section number. The CPU figure is the summed growth of each active candidate's CPU time
 * since the previous pass, divided by the elapsed wall time. A table keyed by candidate id and
 * registration system id carries each candidate's last CPU time between passes.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.Hashtable;

import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This utility class logs the CACHEPROXY cpu and memory usage
 * 
 * 
 */
public class CPPerfStatsLogger {

  /** logging */
  private static Logger LOGGER = LoggerFactory.getLogger(CPPerfStatsLogger.class);

  /**
   * Start the thread that will load test and write the data to the loadtest.log
   *
   *
   */
  public static void startLogThread() {
    Thread loadTestThread = new Thread() {
      @Override
      public void run() {
        RandomAccessFile loadTestLog = null;

        try {

          // Any previous log is deleted so each run starts an empty file, which the "rw" open
          // creates.
          File loadTestLogFile = new File(IbtLogUtil.getLogDir().getPath(), "loadtest.log");

          if (loadTestLogFile.exists()) {
            loadTestLogFile.delete();
          }

          loadTestLog = new RandomAccessFile(loadTestLogFile, "rw");
          Hashtable<String, Long> cpuTimeList = new Hashtable<String, Long>();

          // Milliseconds times 1,000,000, the same scale as now below, so only the difference
          // between the two matters.
          long startTime = System.currentTimeMillis() * 1000000L; // getting
                                                                  // system
                                                                  // time

          LOGGER.info("Load test thread started");
          try {

            // The loop has no exit condition; it ends only when something throws, including an
            // interrupt during the sleep, and the outer code then logs termination and closes the
            // file.
            while (true) {
              // determine memory usages.
              long freeMemory = Runtime.getRuntime().freeMemory();
              long totalMemory = Runtime.getRuntime().totalMemory();

              // determine CPU usage per active candidate.

              ActiveCandidateData[] dataList =
                  ActiveCandidateProcess.getActiveCandidatesWoPurgeFailed();
              double totalCUPTime = 0.0d;

              if (dataList != null) {
                for (ActiveCandidateData data : dataList) {
                  String key = data.getCandidateId() + "." + data.getRegSysId();

                  // A candidate seen for the first time contributes its whole CPU time, e.g. 500
                  // on first sight; if it reads 800 on the next pass only 300 is added.
                  if (cpuTimeList.get(key) != null) {
                    totalCUPTime += data.getCpuTime() - cpuTimeList.get(key).longValue();
                  } else {
                    totalCUPTime += data.getCpuTime();
                  }

                  cpuTimeList.put(key, data.getCpuTime());
                }
              }

              long now = System.currentTimeMillis() * 1000000L;
              // With one second between passes the divisor is 1,000 ms × 1,000,000 =
              // 1,000,000,000; startTime then moves forward so each line covers one pass.
              double cpuPerc = totalCUPTime / (now - startTime);

              startTime = now;

              loadTestLog.writeBytes(new Timestamp(System.currentTimeMillis()) + ";" + cpuPerc
                  + ";" + totalMemory + ";" + freeMemory + ";"
                  + ActiveCandidateProcess.getActiveCandidateCountWoPurgeFailed() + ";"
                  + ActiveCandidateProcess.getAllSectionNumber() + "\n");
              Thread.sleep(1000);
            }
          } catch (Throwable e) {
            LOGGER.error("Cacheproxy load test thread exception", e);
          }

          LOGGER.info("Load test thread terminated");
        } catch (Throwable e) {
          LOGGER.error("Cacheproxy load test exception", e);
        } finally {
          try {
            if (loadTestLog != null) {
              loadTestLog.close();
            }
          } catch (IOException e) {
            LOGGER.error("Unable to close the test load log file", e);
          }
        }

      }
    };

    // As a daemon the thread does not keep the JVM running at shutdown.
    loadTestThread.setDaemon(true);
    loadTestThread.setName("PerfLogThread");
    loadTestThread.start();
  }

}
