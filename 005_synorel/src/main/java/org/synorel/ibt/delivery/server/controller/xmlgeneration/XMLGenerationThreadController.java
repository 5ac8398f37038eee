package org.synorel.ibt.delivery.server.controller.xmlgeneration;

import java.util.concurrent.locks.ReentrantLock;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts, stops and reports on the single XML generation thread.
 */
public class XMLGenerationThreadController {
  private static final Logger logger = LoggerFactory.getLogger(XMLGenerationThreadController.class);

  /**
   * Null until the first start and again after a stop; a non-null reference can still point at a
   * thread that has finished on its own.
   */
  private static XMLGenerationThread generationThread;
  private static ReentrantLock lock = new ReentrantLock();

  /**
   * @throws XMLGenerationThreadStartException if a generation thread is already running
   */
  public static void startGenerationThread(String appointmentFilter, int maxAppointments)
      throws InterruptedException, XMLGenerationThreadStartException {
    // Generation thread already running
    if (isGenerationThreadRunning()) {
      logger
          .info(
              "{}.startGenerationThread(): Start called but generation thread is already running.  Generation thread cannot be started.",
              "XMLGenerationThreadController");
      throw new XMLGenerationThreadStartException(
          "XML Generation thread is already running with settings:\n[" + generationThread.describeSettings()
              + "]");
    }

    // Start with interruptable lock
    try {
      logger.info("{}.startGenerationThread(): Starting generation thread ...", "XMLGenerationThreadController");
      // The running check above is made before this lock is taken, so it is repeated once the lock
      // is held.
      lock.lockInterruptibly();
      if (isGenerationThreadRunning()) {
        throw new XMLGenerationThreadStartException(
            "XML Generation thread is already running with settings:\n[" + generationThread.describeSettings()
                + "]");
      }

      // Create a new thread to run
      generationThread = new XMLGenerationThread(appointmentFilter, maxAppointments);
      generationThread.start();
      logger.info("{}.startGenerationThread(): Thread started with settings [{}]",
          "XMLGenerationThreadController", generationThread.describeSettings());
    } finally {
      lock.unlock();
    }
  }

  /**
   * Starts the generation thread with the configured debug appointment filter.
   */
  public static void startGenerationThread() throws InterruptedException, XMLGenerationThreadStartException {
    // A maximum of -1 is passed as the appointment limit; what that value means is decided by
    // XMLGenerationThread.
    startGenerationThread(ServerProperties.getXMLGenerationDebugAppointmentFilter(),
        -1);
  }

  /**
   * Stopping only asks the thread to stop and interrupts it; it does not join, so the thread may
   * still be running briefly after this returns.
   */
  public static void stopGenerationThread() throws InterruptedException {
    // Generation thread already stopped
    if (!isGenerationThreadRunning()) {
      logger.info("{}.stopGenerationThread(): Stop called but generation thread is already stopped",
          "XMLGenerationThreadController");
      return;
    }

    try {
      logger.info("{}.stopGenerationThread(): Stopping generation thread ...", "XMLGenerationThreadController");
      lock.lockInterruptibly();
      // Request immediate stop for thread
      generationThread.requestStop();
      // Interrupt the thread if sleeping
      generationThread.interrupt();
      // Clear the reference to the generation thread
      generationThread = null;
      logger.info("{}.stopGenerationThread(): Generation thread stopped",
          "XMLGenerationThreadController");
    } finally {

      lock.unlock();
    }
  }

  public static boolean isGenerationThreadRunning() throws InterruptedException {
    // Read outside the lock, so a concurrent stop can clear the field between this check and the
    // isAlive call.
    if (generationThread == null) {
      return false;
    }

    try {
      lock.lockInterruptibly();
      return generationThread.isAlive();
    } finally {
      lock.unlock();
    }
  }

  public static XMLGenerationStatus getStatus() throws InterruptedException {
    if (isGenerationThreadRunning()) {
      // The thread was running at the check above but may have stopped or been cleared since, so
      // this call can fail under a concurrent stop.
      return generationThread.getStatus();
    } else {
      return XMLGenerationStatus.STOPPED;
    }
  }

  public static String getRunningThreadStartupParams() throws InterruptedException {
    if (isGenerationThreadRunning()) {
      return "Thread running [" + generationThread.describeSettings() + "].";
    } else {
      return "No thread running.";
    }

  }
}
