package org.synorel.ibt.delivery.common.util.time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.synorel.ibt.plugin.client.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TimeChangeDetector class detects changes made to the system clock.
 * Changes to the clock that would affect the amount of wall clock time that
 * has elapsed (i.e. moving the time forwards or back beyond the configured
 * tolerances) are considered to be a Time Change Event. When one of these
 * events is detected, the registered time change handlers are notified.
 * Handlers are also notified when the day of the month changes.
 */
public final class TimeChangeDetector implements Service {

	/** default logger */
	private static final Logger LOG = LoggerFactory.getLogger(TimeChangeDetector.class);

	/**
	 * Constant used to uniquely identify the time forward event. 
	 */
	public static final int TIME_CHANGE_DETECTED_FORWARD = 1;

	/**
	 * This message is passed to any time changed handler when a time change is
	 * detected.
	 */
	public static final String TIME_FORWARD_MESSAGE = "It has been detected that the system time has been moved forwards, or the CPU may be extremely slow.";

	/**
	 * Constant used to uniquely identify the time Backward event.
	 */
	public static final int TIME_CHANGE_DETECTED_BACKWARD = -1;

	/**
	 * This message is passed to any time changed handler when a time change is
	 * detected.
	 */
	public static final String TIME_BACKWARD_MESSAGE = "It has been detected that the system time has been moved backwards.";
	 
	/**
	 * Used to uniquely identify the thread that the detector thread creates.
	 */
	private static int threadCount;

	/**
	 * The amount of time to pause in between checks of the system time
	 */
	private long period;

	/**
	 * The amount of time that the clock can move backwards before alerting the
	 * administrators.
	 */
	private long backwardTolerance;

	/**
	 * The amount of time that the clock can move forward before alerting the
	 * administrators.
	 */
	private long forwardsTolerance;

	/** flag indicating that time modification in reverse detected */
	private boolean timeChangeBackward;

	/**  flag indicating that time modification forward detected */
	private boolean timeChangeForward;

	/** The thread used to check the time */
	private DetectorThread detectorThread;

	/** flag indicating that detector thread started */
	private boolean detectorThreadStarted;

	/**
	 * variable used to lock access to detectorThreadStarted.
	 */
	private String threadStartLock = new String("threadStartLockVar value");

	/**
	 * Array of classes that want to handle time changes. All classes must
	 * implement the TimeChangeHandler interface.
	 */
	private ArrayList<TimeChangeHandler> handlers = new ArrayList<TimeChangeHandler>();
	
	/** The last observed day of the month, used to detect date changes */
	private int dayOfMonth;

	/**
	 * Create an instance of the TimeChangeDetector class.
	 * 
	 * @param handler
	 *            A class that implements TimeChangeHandler. Methods from this
	 *            handler will be called when a Time change event is detected.
	 */
	public TimeChangeDetector(TimeChangeHandler handler) {
		super();
		// Seeds the day so the first loop pass does not report a date change.
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The thread is created here but only started in startup, and a Thread can be started only
		// once, so startup must not be called twice.
		detectorThread = new DetectorThread();
		setDetectorThreadStarted(false);
		addHandler(handler);
	}
	
	/**
	 * Not synchronized; handlers added after startup race with the detector thread iterating the
	 * list.
	 */
	public void addHandler(TimeChangeHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Start the detector thread.
	 * 
	 * @param period
	 *            How often to check the system time in milliseconds. If this is
	 *            less than 0, no thread is started.
	 * @param backwardTolerance
	 *            The amount of time that the clock can move backwards before
	 *            alerting the administrators.
	 * @param forwardsTolerance
	 *            The amount of time that the clock can move forward before
	 *            alerting the administrators.
	 */
	public void startup(
			final long period,
			final long backwardTolerance,
			final long forwardsTolerance
	)
		throws TimeChangeDetectorException {

		this.period = period;
		this.backwardTolerance = backwardTolerance;
		this.forwardsTolerance = forwardsTolerance;

		// A 'zero' period is allowed; only a negative period skips the thread.
		if (period < 0) {
			// do not startup the thread at all.
			LOG.debug("TimeChangeDetector:  not starting thread because period is negative.");
			return;
		}

		// Start before locking so run can reach setDetectorThreadStarted(true), which takes the
		// same lock.
		detectorThread.start();
		synchronized (threadStartLock) {
			// The flag may already be true if the thread started fast; waiting then would miss the
			// notify and stall for the full two minutes.
			if (!detectorThreadStarted) {
				try {
					// Waits up to two minutes (2 * 60 * 1000 = 120000 ms); a wake-up without the
					// flag set is treated as a failed start.
					threadStartLock.wait(2 * 60 * 1000);
				} catch (InterruptedException ie) {
					throw new TimeChangeDetectorException("Time change detector interrupted", ie);
				}

				if (!this.isDetectorThreadStarted()) {
					throw new TimeChangeDetectorException("Took too long for detector thread to start!");
				}
			}
		}

		return;
	}

	/**
	 * Shut down the time change detector.
	 */
	public void shutdown() throws Exception {
		
		// Does nothing if the thread already stopped itself after a jump, so handlers are kept in
		// that case.
		if (detectorThread != null && detectorThread.isAlive()) {
			LOG.debug("TimeChangeDetector: shutting down detectorThread...");
			detectorThread.shutdown();
			synchronized (threadStartLock) {
				if (detectorThreadStarted) {
					LOG.debug("TimeChangeDetector: waiting for detectorThreadStarted to be true");
					// Waits up to 2 seconds for run to clear the flag on exit; a timeout is not
					// reported.
					threadStartLock.wait(2000);
				}
			}
			LOG.debug("TimeChangeDetector: detectorThread shut down...");
			// After this, forceTimeCheckNow fails and the detector cannot be restarted.
			detectorThread = null;
			setDetectorThreadStarted(false);			
			handlers.clear();
		}
	}

	/**
	 * Get period.
	 * 
	 * @return period.
	 */
	public long getPeriod() {
		return period;
	}

	/**
	 * How much time we allow the system clock to step backwards before we mark
	 * the system as out of service.
	 * 
	 * @return backwardTolerance.
	 */
	public long getBackwardTolerance() {
		return backwardTolerance;
	}

	/**
	 * Get forwardsTolerance.
	 * 
	 * @return forwardsTolerance.
	 */
	public long getForwardsTolerance() {
		return forwardsTolerance;
	}

	/**
	 * Check if the detector thread has started up.
	 * 
	 * @return true if the detector thread is functioning.
	 */
	public boolean isDetectorThreadStarted() {
		synchronized (threadStartLock) {
			return detectorThreadStarted;
		}
	}

	/**
	 * Sets detectorThreadStarted to the value given in start. Also notify
	 * threadStartLock to ensure that threads waiting on threadStartLock awaken
	 * and check its value.
	 * 
	 * @param start
	 *            The value to assign detectorThreadStarted to.
	 */
	private void setDetectorThreadStarted(boolean start) {
		synchronized (threadStartLock) {
			LOG.debug("Setting detectorThreadStarted to {} and notifying ", start);
			detectorThreadStarted = start;
			threadStartLock.notifyAll();
		}
	}

	/**
	 * Get the thread that is used for interruption of sleep.
	 * 
	 * @return detectorThread;
	 */
	DetectorThread getDetectorThread() {
		return detectorThread;
	}

	/**
	 * Check if a backwards time change jump has been detected.
	 * 
	 * @return true if a backward jump has been detected.
	 */
	public boolean isTimeChangeBackward() {
		return timeChangeBackward;
	}

	/**
	 * Set whether a backwards time change jump has been detected.
	 * 
	 * @param t
	 *            true if a backward jump has been detected.
	 */
	private void setTimeChangeBackward(final boolean t) {
		timeChangeBackward = t;
	}

	/**
	 * Check if a forward time change jump has been detected.
	 * 
	 * @return true if a forward jump has been detected.
	 */
	public boolean isTimeChangeForward() {
		return timeChangeForward;
	}

	/**
	 * Set whether a forwards time change jump has been detected.
	 * 
	 * @param t
	 *            true if a forward jump has been detected.
	 */
	private void setTimeChangeForward(final boolean t) {
		timeChangeForward = t;
	}

	/**
	 * Force a time check. This method will trigger the detector thread to wake
	 * up and perform a time check immediately. The method will block until the
	 * check is complete.
	 * 
	 * @throws TimeChangeDetectorException
	 *             Thrown if there is a problem getting the check to be
	 *             performed.
	 */
	public void forceTimeCheckNow() throws TimeChangeDetectorException {
		// Guards against the thread having stopped itself after a detected jump.
		if (detectorThread == null || detectorThread.isStopRequested()) {
			throw new TimeChangeDetectorException("Time change detector called,  " 
					+ "but detector thread is not running or is shutting down.");
		}
		detectorThread.forceTimeCheck();
	}

	/**
	 * Notification thread to manage asynchronous time updates.
	 */
	class DetectorThread extends Thread {
		/** String used to lock the thread sleep */
		private String sleepLock = new String("DetectorThreadSleepLock");

		/** The reason for a time change event. */
		private String reason;

		/** Flag to signal that we want to shutdown */
		private boolean stopRequested;

		/** The accumulated number of milliseconds the clock has gone backwards */
		private long accumulatedBackwardsLoss;

		/**
		 * Constructor sets the name of the thread
		 */
		DetectorThread() {
			super();
			// threadCount is a static counter incremented without a lock, so names may repeat if
			// detectors are built concurrently.
			setName("TimeChangeDetectorThread-" + threadCount++);
			setStopRequested(false);
			accumulatedBackwardsLoss = 0;
		}

		/**
		 * get the reason for a change event.
		 * 
		 * @return reason.
		 */
		String getReason() {
			return reason;
		}

		/**
		 * Set the reason for a change event.
		 * 
		 * @param r
		 *            The reason for a change event.
		 */
		void setReason(String r) {
			reason = r;
		}

		/**
		 * Set the stopRequested variable.
		 * 
		 * @param s
		 *            Set to true if shutdown has been requested. False for
		 *            wake-up.
		 */
		void setStopRequested(final boolean s) {
			stopRequested = s;
		}

		/**
		 * Check if shutdown has been requested.
		 * 
		 * @return true if shutdown has been requested. 
		 */
		boolean isStopRequested() {
			return stopRequested;
		}

		/**
		 * Shut down the detector thread. Interrupting will cause the detector
		 * thread to wake up, and it will see the stop flag and exit.
		 */
		void shutdown() {
			LOG.debug("shutdown called on DetectorThread.");
			setStopRequested(true);
			interrupt();
			LOG.debug("shutdown complete");
		}

		/**
		 * Force a time check. This method will trigger the detector thread to
		 * wake up and perform a time check immediately. The method will block
		 * until the check is complete.
		 * 
		 * @throws TimeChangeDetectorException
		 *             Thrown if there is a problem getting the check to be
		 *             performed.
		 */
		void forceTimeCheck() throws TimeChangeDetectorException {
			// Holding sleepLock means the detector can only run its check once this caller waits
			// and releases the lock, so the interrupt cannot be missed.
			synchronized (sleepLock) {
				this.interrupt();
				long start = System.currentTimeMillis();
				try {
					// Woken by the notifyAll in run's finally block after the check; a timeout of
					// 10000 ms or more is reported as an error.
					sleepLock.wait(10000);
				} catch (InterruptedException ie) {
					throw new TimeChangeDetectorException(
							"Time change detector interrupted.", ie);
				}
				if (System.currentTimeMillis() - start >= 10000) {
					throw new TimeChangeDetectorException(
							"Time change detector waited for too long for check to complete.  "
									+ "Aborting to avoid deadlock");
				}
			}
		}

		/**
		 * The run method executes for the length of the Time Change detector,
		 * and will continue to sleep until a time change event is detected.
		 */
		@Override
		public void run() {
			LOG.info("TimeChangeDetector: Starting DetectorThread " 
					+ "with period = {} ms, backwardTolerance = {} ms, forwardTolerance = {} ms",
					period, backwardTolerance, forwardsTolerance);

			// Calculate when next check is due.
			long lastWakeTime = System.currentTimeMillis();
			// Reset inside the loop, so this first value is never used for a check.
			long expectedWakeTime = lastWakeTime + period;

			// Flagged before entering the loop so startup can return while the first check is set
			// up.
			setDetectorThreadStarted(true);
			synchronized (sleepLock) {
				while (!isStopRequested()) {
					try {
						lastWakeTime = System.currentTimeMillis();
						expectedWakeTime = lastWakeTime + period;
						
						// check if the date changed
						int updatedDayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
						// Any change of day of month counts, including a change caused by moving
						// the clock back.
						if (dayOfMonth != updatedDayOfMonth) 
						{
							dayOfMonth = updatedDayOfMonth;
							// notify handlers
							try {
								// Handler failures are logged and do not stop the detector.
								notifyDateChangeHandlers();
							} catch (Exception ie) {
								LOG.error("exception in handleDateChangeDetected", ie);
							}
						} 

						// Releases sleepLock while waiting, which is what lets forceTimeCheck take
						// it.
						sleepLock.wait(period);
						long now = System.currentTimeMillis();

						// Check for a backward jump first, then a forward jump;
						// either one ends the loop.
						if (checkBackwardJump(now, expectedWakeTime)) {
							// A detected jump ends the thread for good; handlers are told only
							// after the loop exits.
							break;
						} else {
							if (checkForwardJump(now, expectedWakeTime)) {
								break;
							}
						}
					} catch (InterruptedException ie) {
						if (isStopRequested()) {
							LOG.debug("TimeChangeDetector.run(): Interupted due to shutdown. Exiting loop"); 
							break;
						}

						LOG.debug("TimeChangeDetector.run(): Interupted for time check.  "
								+ "Performing alternate time checks....");
						long now = System.currentTimeMillis();
						// On a forced check the full period has not elapsed, so forward is
						// measured against the planned wake time and backward against the last
						// wake time.
						if (checkForwardJump(now, lastWakeTime + period)) {
							break;
						} else {
							if (checkBackwardJump(now, lastWakeTime)) {
								break;
							}
						}
					} finally {
						// Runs on every pass, including normal timeouts, releasing any
						// forceTimeCheck caller.
						sleepLock.notifyAll();
					}

				} // end loop

			}

			// Cleared before notifying handlers so shutdown's wait and isDetectorThreadStarted see
			// the thread as gone.
			setDetectorThreadStarted(false);

			// Only one event is sent; backward wins if both flags were set.
			if (isTimeChangeBackward()) {
				notifyTimeChangeHandlers(
						TIME_CHANGE_DETECTED_BACKWARD,
						getReason()
				);
			}
			else if (isTimeChangeForward()) {
				notifyTimeChangeHandlers(
						TIME_CHANGE_DETECTED_FORWARD,
						getReason()
				);
			}
		}

		/**
		 * Test if the clock has jumped forwards during the last wait.  If so,
		 * set the time change flag, stop requested flag, and reason for detector
		 * thread.  
		 * 
		 * @param now the present time this waker thread is testing.
		 * @param expectedWakeTime the previous time the loop thread slept.
		 * @return true if the time has advanced beyond what the thread expected.
		 */
		private boolean checkForwardJump(final long now, final long expectedWakeTime) {
			// If we are waking up late (within tolerance)
			// then we are fine.
			if (now <= expectedWakeTime + forwardsTolerance) {
				// Example: period 1000, tolerance 500, expected wake at 10000; waking at 10500
				// passes, 10501 is a forward jump.
				return false;
			}

			LOG.debug(
					"TimeChangeDetector has detected that system time has been " 
					+ " moved forwards (or CPU is extremely slow) during wait "
					+ "(expectedWakeTime = {} , actualWakeTime = {}) , forwardsTolerance = {}",
					new Date(expectedWakeTime), new Date(now), forwardsTolerance);

			// System time has moved forwards more than tolerance.
			setTimeChangeForward(true);
			setStopRequested(true);
			setReason(TIME_FORWARD_MESSAGE);
			return true;
		}

		/**
		 * Check if the time has changed backwards during the last wait.  
		 * 
		 * @param now the system time when this waker thread wakes up.
		 * @param expectedWakeTime the previous time thread thought it would be 
		 *        waking up
		 * @return true if the system time has jumped backwards
		 */
		private boolean checkBackwardJump(final long now, final long expectedWakeTime) {

			// Early wake-ups of 100 ms or less are ignored as timing noise and not accumulated.
			if (now < expectedWakeTime) {
				// The clock reads earlier than expected.
				long timeGap = Math.abs(now - expectedWakeTime);
				if (timeGap > 100) {
					// we are outside of margin of error, and we went backwards
					// so add the difference to the total.
					accumulatedBackwardsLoss += timeGap;

					LOG.debug(
							"TimeChangeDetector has detected that system time has been"
									+ " moved backwards during wait "
									+ "(expectedWakeTime = {}, actualWakeTime = {})," 
									+ "accumulatedBackwardsLoss = {}",
							new Date(expectedWakeTime), new Date(now), accumulatedBackwardsLoss);

					// Losses add up across checks and are never reset, so several small backward
					// steps can exceed the tolerance; e.g. tolerance 1000 with losses 600 and 500
					// triggers at 1100.
					if (accumulatedBackwardsLoss > backwardTolerance) {
						
						LOG.debug("TimeChangeDetector has detected that system time has been" 
								+ " moved backwards more than total allowed tolerance.");
						
						setTimeChangeBackward(true);
						setStopRequested(true);
						setReason(TIME_BACKWARD_MESSAGE);
						return true;
					}
				}
			}
			return false;
		}

	} // end class DetectorThread

	
	/**
	 * Notify the handlers when time changes.
	 * 
	 * @param changeType TIME_CHANGE_DETECTED_BACKWARD or TIME_CHANGE_DETECTED_FORWARD.
	 * @param msg message to send to handlers.
	 */
	private void notifyTimeChangeHandlers(final int changeType, final String msg) {

		// now notify the handlers
		Iterator<TimeChangeHandler> i = handlers.iterator();
		while (i.hasNext()) {
			TimeChangeHandler it = i.next();
			// A handler exception propagates out of run and skips the remaining handlers.
			it.handleTimeChangeDetected(changeType, msg);
		}	
	}
	
	/**
	 * Notify the handlers when the date changes.
	 * @throws Exception if a handler fails
	 */
	private void notifyDateChangeHandlers() throws Exception {

		// now notify the handlers
		Iterator<TimeChangeHandler> i = handlers.iterator();
		while (i.hasNext()) {
			TimeChangeHandler it = i.next();
			it.handleDateChangeDetected();
		}	
	}

}// end class
