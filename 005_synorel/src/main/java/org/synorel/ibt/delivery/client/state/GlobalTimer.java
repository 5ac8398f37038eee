package org.synorel.ibt.delivery.client.state;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.common.util.time.TimeChangeDetector;
import org.synorel.ibt.delivery.common.util.time.TimeChangeDetectorException;
import org.synorel.ibt.delivery.common.util.time.TimeChangeHandler;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.Service;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.util.statistics.TimeElapsed;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.common.state.ClientTimerData;

/**
 * Hosts all test timers, keyed by timer id, and drives them from one daemon thread. Each action at
 * a minimum, threshold or end time first waits for the system time check and runs inside a UI
 * transition.
 */
public class GlobalTimer implements TimeChangeHandler, Service {
	private static final Logger LOG = LoggerFactory.getLogger(GlobalTimer.class);
	
    /**
     * Maps timer id to TimerWorker. It is a ConcurrentHashMap, so the timer thread can iterate it
     * while other threads add or remove timers.
     */
    private Map timerDataMap;
 
    private TimerThread timerWorld;
    
    // this list holds all timers that are paused during pause all timers. It is necessary because configured timers
    // may be paused by other modules, in this case they should not be resumed automatically if pauseAll/resumeAll
    // function is used
    private List pausedAllRunning;
    
    private TimeChangeDetector timeChangeDetector;
    
	public static final String UTEST_PROPERTY_FORCE_FATAL_ERROR_DELAY = "ibt.client.timedetector.utest.force.fatal.error.delay";
    
    // Notice that pausing of all timers is supported to be nested. This is ensured by using a reference counter
    private AtomicInteger pauseLevel = new AtomicInteger(0);

    /**
     * These flags are plain fields with no synchronization, and the timer thread reads them on
     * every loop.
     */
    private boolean breakTime;
    private boolean breakTimeADA;

    public GlobalTimer() {
    	timerDataMap = new ConcurrentHashMap();
    	
    	// Holds only timers that pauseAllRunning itself paused, so resumeAllRunning never resumes
    	// a timer that another caller paused.
    	pausedAllRunning = new ArrayList(5);

    	timerWorld = new TimerThread();
   		timerWorld.start();
    }
    
    /**
     * Replaces any earlier detector without shutting it down. Once a detector exists, every timer
     * action waits for its check.
     */
    public void startTimeChangeDetector(long dateBoundaryDetectionFromNowInMsec, long currentTimeDetectionDelta, long clientServerTimeDeltaThreshold) throws Exception {
    	LOG.info("Starting time change detector");
    	timeChangeDetector = new TimeChangeDetector(this);
    	timeChangeDetector.startup(dateBoundaryDetectionFromNowInMsec, currentTimeDetectionDelta, clientServerTimeDeltaThreshold);
    }
    
    TimeChangeDetector getTimeChangeDetector() {
    	return timeChangeDetector;
    }
    
    @Override
    public void shutdown() {
    	// The detector is stopped before the timer thread, so no time check can be forced while
    	// the timers are torn down.
    	if (timeChangeDetector != null && timeChangeDetector.isDetectorThreadStarted()) {
    		try {
    			timeChangeDetector.shutdown();
    		}
    		catch (Exception e) {
    			ErrorHandler.fatalError("Can't shutdown timeChangeDetector", e);
    		}
    	}
    	
        timerWorld.shutdown();
        try {
            // Waits at most 5 seconds. After that the reference is dropped even if the thread is
            // still running; it is a daemon, so it cannot keep the JVM alive.
            timerWorld.join(5000);
        } catch (InterruptedException e) {
        	LOG.error("Shutdown of global timer was interrupted", e);
        }
        finally {
            timerWorld = null;        	
        }

		if (pausedAllRunning != null) {
    		pausedAllRunning.clear();
    		pausedAllRunning = null;
    	}
    	
    	if (timerDataMap != null) {
    		timerDataMap.clear();
    		timerDataMap = null;
    	}
    }
    
    /**
     * A timer with the same id replaces the earlier one in the map.
     */
    public void add(TimerWorker timer) {
        timerDataMap.put(timer.getClientTimerData().getTimerId(), timer);
        
        // newly added timers need to be suspended immediately if paused all activated
        synchronized (pauseLevel) {
        	// This runs under the pauseLevel lock, so a timer added during a nested pause-all
        	// joins the set that the last resumeAllRunning restores.
        	if (pauseLevel.get() > 0 && !timer.getClientTimerData().isPaused()) {
        		timer.pauseForTransition();
            	pausedAllRunning.add(timer);
        	}
        }
        
        // TODO TODO: Consider refactoring -
        // testTool related code should be in the testTool package and part of the test mode blocking process
        // maybe the TimeExtension should be its own view so test tool will not pollute this class?

        String timerId = timer.getClientTimerData().getTimerId();
        // timers of type 2 do not block test mode moves
        if (timer.getClientTimerData().getType() != ClientTimerData.SECTION_TIMER) {
        	
        	// Blocks test-mode moves until the timer is removed or its end or minimum time actions
        	// run.
        	TestStateNavigator.blockTestModeMove(timerId);
	        if (AppCentral.getProperties().showTestModeGroup() && 
	        	timerId.equals("ITEM_TIMER")) {
	        	// when (element) timer is started enable test tool response button 
	        	try {
	        		// Enable the response button
	        		// TODO: Consider using the control bar subscriber to detect when tool button are changed.
	        		AppCentral.getItemView().getToolbar().setEnabled(ToolbarButton.TEST_TOOL_SET_RESPONSE, true);
	            } catch (Exception te) {
	            	// This is not a good thing, so the error is logged; but we don't want to stop later actions, 
	            	// such as setting breadcrumb, response, next, etc
	            	LOG.error("Exception enabling response button: " + te.getMessage());
	            }
	        }
        }
        
        // Wakes the timer thread so the new timer's deadlines are taken into account now rather
        // than after the current wait.
        timerWorld.renew();
    }
    
    public void remove(String timerId) {
        // Unblocks the test-mode move even if no timer with this id exists.
        TestStateNavigator.unblockTestModeMove(timerId);
        
        TimerWorker timer = (TimerWorker)timerDataMap.remove(timerId);
        timerWorld.renew();
        
        // The shown display is reset only for a displayed timer: the group time is hidden and the
        // element time shows zero.
        if (timer != null
            && timer.getClientTimerData().isTimerDisplayed()) {
            try {
            	LOG.info("Hiding GROUP_TIME after removing timer: {}", timerId);
            	AppCentral.getItemView().getToolbar().setVisible(ToolbarButton.GROUP_TIME, false);
                AppCentral.getItemView().getToolbar().setText(ToolbarButton.ELEMENT_TIME, TimeElapsed.getTimeForDisplay(0L, true));
            } catch (ToolbarException e) {
                ErrorHandler.fatalError("Could not find Group Time", e);
            }
        }
    }
    
    /**
     * Unknown ids throw instead of being ignored, here and in resume and isPaused.
     */
    public void pause(String timerId) {
    	TimerWorker timer = (TimerWorker)timerDataMap.get(timerId);
    	if (timer == null) {
    		throw new InvalidParameterException("Timer with ID " + timerId + " does not exist");
    	}
    	timer.pause();
    }

    public void resume(String timerId) {
    	TimerWorker timer = (TimerWorker)timerDataMap.get(timerId);
    	if (timer == null) {
    		throw new InvalidParameterException("Timer with ID " + timerId + " does not exist");
    	}
    	timer.resume();
    	// Resuming can bring a deadline closer, so the thread is woken to recompute its wait.
    	timerWorld.renew();
    }
    
    public boolean isPaused(String timerId) {
    	TimerWorker timer = (TimerWorker)timerDataMap.get(timerId);
    	if (timer == null) {
    		throw new InvalidParameterException("Timer with ID " + timerId + " does not exist");
    	}
    	return timer.isPaused(); 
    }

    public void pauseAllRunning() {
    	synchronized (pauseLevel) {
			// Guards against a count left negative. The level is reset to 0 before nesting starts
			// again.
			if (pauseLevel.get() < 0) {
				LOG.info("Pause all running timers with negative count = {}",  pauseLevel.get());
				pauseLevel.set(0);
			}
	    	// Each call raises the level by one. With two calls, two resumeAllRunning calls are
	    	// needed before any timer runs again.
	    	pauseLevel.incrementAndGet();
	    	LOG.info("Timer pause count: {}", pauseLevel.get());
	    	for (TimerWorker timer : (Collection<TimerWorker>)timerDataMap.values()) {
	    		if (!timer.isPaused()) {
	    			pausedAllRunning.add(timer);
	    			timer.pauseForTransition();
	    		}
	    	}
    	}
    }
    
    /**
     * Unbalanced calls are ignored. Only the call that brings the level back to 0 resumes the
     * recorded timers.
     */
    public void resumeAllRunning() {
    	synchronized (pauseLevel) {
    		if (pauseLevel.get() <= 0) {
				LOG.info("Resume all running timers without PauseAllRunning, count = {}", pauseLevel.get());
				return;
			}
    		pauseLevel.decrementAndGet();
        	LOG.info("Timer pause count: {}", pauseLevel.get());
        	if (pauseLevel.get() == 0 && pausedAllRunning.size() > 0) {
        		for (int i = 0; i < pausedAllRunning.size(); i++) {
        			TimerWorker timer = (TimerWorker)pausedAllRunning.get(i);
    				timer.resumeFromTransition();
    			}
        		pausedAllRunning.clear();
        	}
    	}
    	timerWorld.renew();
    }

    /** 
     * Removes all timers currently hosted by the GlobalTimer.
     */
    public void removeAllRunning(){
        LOG.info("Removing all running timers");
        // Iterating the concurrent map while remove() deletes entries is allowed and does not
        // throw.
        for (TimerWorker timer : (Collection<TimerWorker>)timerDataMap.values()){
           remove(timer.getClientTimerData().getTimerId());
        }
    }

    public boolean timerExists(String timerId){
        return timerDataMap.containsKey(timerId);
    }
       
    /**
     * Calls saveRecovery() on any timer instance whose recovery save time has come.
     */
    public void saveRecoveryForAllTimers() {
    	saveRecoveryForAllTimers(false);
    }
    
    /**
     * Calls saveRecovery() on any timer instance whose recovery save time has come.
     * 
     * @param force true=do not consider recoveryInterval, just save.
     */
    public void saveRecoveryForAllTimers(boolean force) {

		// saveRecoveryForAllTimers can be called without being scheduled in the timer loop, so it is blocked
		// until the system time check is completed.
		if (!waitForDetectorThreadCheckCompleted("saveRecoveryForAllTimers")) {
			LOG.error("saveRecoveryForAllTimers(): aborting in because system time check failed !");
			return;
		}
		
    	Iterator iter = timerDataMap.values().iterator();
    	while (iter.hasNext()) {
    		TimerWorker timer = (TimerWorker)iter.next(); 
    		if (timer.isRecoverySaveTime() || force) {
    			timer.saveRecovery();
    			timer.calculateNextSaveRecoveryTime();
    		}
    	}
    }
    
    /**
     * This method returns a TimerWorker object given a timer ID
     * @param timerId
     * @return
     */
    public TimerWorker getTimerData(String timerId) {
        return (TimerWorker) timerDataMap.get(timerId);
    }
    
    public boolean isBreakTime() {
    	return breakTime;
    }

    public void setBreakTime(boolean breakTime) {
    	this.breakTime = breakTime;
    }
    
    public boolean isBreakTimeADA() {
    	return breakTimeADA;
    }

    /**
     * Sets the flag for suspending and resuming timers in ADA Break.
	 * Suspends all running timers when entering ADA Break. Resumes them when leaving ADA Break.
     * @param breakTimeADA
     */
    public void setBreakTimeADA(boolean breakTimeADA) {
    	// Each entry into the ADA break must be matched by one exit, because each call changes the
    	// pause level by one.
    	this.breakTimeADA = breakTimeADA;
    	if(this.breakTimeADA) {
    		// We need to suspend the timers when entering ADA Break
    		pauseAllRunning(); 
    	}
    	else {
    		// We need to resume the timers when leaving ADA Break
    		resumeAllRunning();
    	}
    }


    /**
     * Loops every cycle in this order: run due actions, compute the wait until the nearest
     * deadline, then sleep. renew() cuts the sleep short.
     */
    class TimerThread extends Thread {
        private long nextDelay = MINIMUM_REACTION_TIME;
        private boolean shutdown;
        
        private static final long MINIMUM_REACTION_TIME = 100;
        
        TimerThread() {
        	super("Global Timer");

            setDaemon(true);
        }
        
        @Override
        public void run() {
            while (!isShutdown()) {
                try {                    
                    runInstructions();
                    
                    // recalculateTimings and wait share the monitor, so a renew() call cannot be
                    // lost between computing the delay and starting to wait.
                    synchronized (this) {
                        recalculateTimings();

                        wait(nextDelay);
                    }
                    
                    Thread.yield();
                } catch (Exception ex) {
                	// Any failure stops the loop for good; the timers are not driven again after
                	// the fatal error.
                	shutdown = true;
                    ErrorHandler.fatalError("Failed running timer management", ex);
                }
            }
        }

        public void renew() {
            synchronized (this) {
                notifyAll();
            }
        }
        
        /**
         * Setting the flag and notifying under the monitor makes the thread leave its wait and see
         * the flag at once.
         */
        protected synchronized void shutdown() {
            shutdown = true;
            renew();
        }
        
        private synchronized boolean isShutdown() {
            return shutdown;
        }
 
        /**
         * Keeps the smallest delay so far, but never below 100 ms. For example, with now at 1000
         * and a deadline at 1050, the result is 100; with a deadline at 5000, the delay is
         * min(current, 4000).
         */
        private void saveLeastDelay(long trialTime, long requiredTime) {
            long delay = requiredTime - trialTime;
            
            if (delay <= MINIMUM_REACTION_TIME) {
                nextDelay = MINIMUM_REACTION_TIME;
            } else {
                nextDelay = Math.min(nextDelay, delay);
            }
        }
        
        protected void recalculateTimings() {
        	// Save a little cpu for break
        	if (isBreakTimeADA()) {
        		// During an ADA break the thread only polls every 600 ms; runInstructions does
        		// nothing then.
        		nextDelay = 600;
        		return; // keep thread alive, but sleep during break
        	}
            
            long now = System.currentTimeMillis();  
            
            Iterator iter = timerDataMap.values().iterator();
            
            // The scan starts from the maximum value and stops early once the 100 ms floor is
            // reached, since no timer can lower it further.
            nextDelay = Long.MAX_VALUE;
            while (iter.hasNext() && nextDelay > MINIMUM_REACTION_TIME) {
                TimerWorker timer = (TimerWorker)iter.next(); 
                
                if (timer.getClientTimerData().isTimerDisplayed()) {
                    // If time is the display of interest
                    // Consider all differences 
                    saveLeastDelay(now, timer.getNextTimerDisplayTime());
                }
                
                if (timer.getThresholdTime() > 0 && !timer.isThresholdAchieved()) {
                    // If threshold is defined and not reached, check if close
                	saveLeastDelay(now, timer.getThresholdTime());
                }

                if (timer.getMinimumTime() > 0 && !timer.isMinimumAchieved()) {
                    // If minimum time is defined and not reached, check if close
                	saveLeastDelay(now, timer.getMinimumTime());
                }

                if (timer.getNextRecoverySaveTime() > 0) {
                    // If recovery save time is defined, check if close
                	saveLeastDelay(now, timer.getNextRecoverySaveTime());
                }
                
                saveLeastDelay(now, timer.getEndTime());
            }
            
            if (isBreakTime()) {
            	// During a normal break the wait is at least 600 ms. Timers still tick, but
            	// end-time actions are skipped.
            	nextDelay = Math.max(nextDelay, 600L);
            }
        }
        
        protected void runInstructions() throws ToolbarException {
            if (isBreakTimeADA()) return;
            
            Iterator iter = timerDataMap.values().iterator();
           
            while (iter.hasNext()) {
                boolean alreadyUpdated = false;
                boolean modified = false;
                TimerWorker timer = (TimerWorker)iter.next();
                
                String timerId = timer.getClientTimerData().getTimerId();
                
                Date now = new Date();
                
                if (!timer.isPaused()) {
                	if (!timer.isMinimumAchieved()
                            && timer.isMinimumTime(now)) {               		
                		// A failed time check aborts the whole pass, not just this timer. The
                		// remaining timers are handled on the next cycle.
                		if (!waitForDetectorThreadCheckCompleted("minimum time reached for timer " + timerId)) {
            				LOG.error("Aborting minimum time actions for timer {} because system time check failed!", timerId);
            				return;
            			}
                		
                		// True means the timer was removed while waiting for the transition, so
                		// the rest of its processing is skipped.
                		if (processMinimumTimeActions(timer))
                			continue;   
            		}
                	if (!timer.isThresholdAchieved()
                            && timer.isThresholdTime(now)) {
                		
                		if (!waitForDetectorThreadCheckCompleted("threshold time reached for timer " + timerId)) {
            				LOG.error("Aborting threshold time actions for timer {} because system time check failed!", timerId);
            				return;
            			}
                		alreadyUpdated = processThresholdTimeActions(alreadyUpdated, timer);
                    }
                    
                    if (timer.isEndTime(now) && !isBreakTime()) {
                    
                    	if (!waitForDetectorThreadCheckCompleted("end time reached for timer " + timerId)) {
                    		LOG.error("Aborting end time actions for timer {} because system time check failed !", timerId);
                			return;
                		}
                    	try{
                    		LOG.info("Start transition (end of timer); if already in transition then block until current transition ends.");
                			// This can block until another transition ends. Meanwhile the timer
                			// may be removed or a break may start, so both are checked again
                			// afterwards.
                			AppCentral.getTransitionController().startTransitionWhenNotInTransition();
                			LOG.info("Transition started (end of timer).");
                			
                			try {
                				// check to see whether the current timer was cancelled while we were waiting for the transition to start
                				if (!timerDataMap.containsKey(timerId)) {
                					LOG.warn("{} was cancelled while we were waiting for transition, so not processing it ", timerId);
                					continue;
                				}
                				
                				if (isBreakTime()) {
                					LOG.info("Entered a break while {} was waiting for transition, so not processing it", timerId);
                					continue;
                				}
                				
                				if (!alreadyUpdated) {
                					updateTimerDisplay(timer);
                					alreadyUpdated = true;
                				}
                				
                				// Drop the expired timer from the map
                				iter.remove();

                				timer.executeTimerExpiredInstructions();
                				TestStateNavigator.unblockTestModeMove(timer.getClientTimerData().getTimerId());
                			} finally {
                				// The transition always ends, even after the continue statements
                				// above.
                				AppCentral.getTransitionController().endTransition();
                				LOG.info("Transition ended (end of timer).");
                			}
                    	
                    	} catch (ViewException vex) {
                    		ErrorHandler.fatalError("Cannot set transition state during timer expired", vex);
                    	}
                    } 

	                if (!alreadyUpdated) {
	                    updateTimerDisplay(timer);
	                    modified = true;
	                }
	                
                    timer.setRemainingTimeForRecovery();

                    if (modified) {
                    }
                }
            }
        }
        
		private boolean processThresholdTimeActions(boolean alreadyUpdated, TimerWorker timer) throws ToolbarException {
			LOG.info("Processing threshold time actions for timer {}", timer.getClientTimerData().getTimerId());
			if (timer.getClientTimerData().isTimerDisplayed()
			    && !timer.isAlreadyFlashed()) {
			    if (!alreadyUpdated) {
			        updateTimerDisplay(timer);
			        alreadyUpdated = true;
			    }
			
			    // Flashes only once per timer, because of the alreadyFlashed flag. Threshold
			    // instructions are skipped during a break, but the flash is not.
			    AppCentral.getItemView().getToolbar().flashElement(ToolbarButton.ELEMENT_TIME, 10);
			    timer.setAlreadyFlashed(true);
			}

			if (!isBreakTime()) {
				timer.executeThresholdInstructions();
			}
			
			LOG.info("Completed threshold time actions for timer {}", timer.getClientTimerData().getTimerId());
			return alreadyUpdated;
		}

		/**
		 * Returns true only when the timer was cancelled while waiting for the transition. If the
		 * transition fails, a fatal error is raised and false is returned.
		 */
		private boolean processMinimumTimeActions(TimerWorker timer) {
			String timerId;
			try {
				timerId = timer.getClientTimerData().getTimerId();
				LOG.info("Processing minimum time actions for timer {}", timerId);
				
				LOG.info("Start transition (for timer min time); if already in transition then block until" +
						"current transition ends.");
				AppCentral.getTransitionController().startTransitionWhenNotInTransition();
				LOG.info("Transition started (for timer min time).");
				try {
					// check to see whether the current timer was cancelled while we were waiting for the transition to start
					if (!timerDataMap.containsKey(timer.getClientTimerData().getTimerId())) {
						LOG.info("{} was cancelled while we were waiting for transition, so not processing it", 
								timer.getClientTimerData().getTimerId());
						return true;
					}
					timer.executeMinimumTimeInstructions();
					TestStateNavigator.unblockTestModeMove(timer.getClientTimerData().getTimerId());
				} finally {
					AppCentral.getTransitionController().endTransition();
					LOG.info("Transition ended (for timer min time).");
				}
				
				LOG.debug("Completed minimum time actions for timer {}", timer.getClientTimerData().getTimerId());

				
			} catch (ViewException vex) {
				ErrorHandler.fatalError("Cannot set transition state during timer min time ", vex);
			}
			return false;
		}

        private void updateTimerDisplay(TimerWorker timer) {
            if (timer.getClientTimerData().isTimerDisplayed()) {
                try {
                    AppCentral.getItemView().getToolbar().setText(ToolbarButton.ELEMENT_TIME, timer.getRemainingTimeForDisplay());
                } catch (ToolbarException e) {
                    ErrorHandler.fatalError("Failed to find a timer on the toolbar", e);
                }
            }
        }
    }

	/**
	 * Checks to see if there is a time detection going on and waits for it to complete.
	 * This is called before each action processing on every timer (both displayed and not displayed) to ensure
	 * that nothing happens while the system is checking its paces on time change.
	 * @return true when there is no detection thread, or when it has finished its check and has not detected a time change.
	 */
	private boolean waitForDetectorThreadCheckCompleted(String reason) {
		LOG.debug("waitForDetectorThreadCheckCompleted() called for reason: '{}'", reason);
		if (timeChangeDetector == null) {
			LOG.debug("waitForDetectorThreadCheckCompleted skipping time detection check - detection thread is null");
			return true;
		}
		if (timeChangeDetector.isTimeChangeBackward() || timeChangeDetector.isTimeChangeForward()) {
			LOG.info("waitForDetectorThreadCheckCompleted: for reason: '{}' time change detector has already detected time alteration.", reason);
			return false;
		}
		try {
			timeChangeDetector.forceTimeCheckNow();
		}
		catch (TimeChangeDetectorException e) {
			ErrorHandler.fatalError("GlobalTimer.waitForDetectorThreadCheckCompleted: Interrupted exception while calling waitUntilNextCheckCompleted for reason: '" + reason + "'", e);
			return false;
		}
		
		// Exit if time has been changed
		if (timeChangeDetector.isTimeChangeBackward() || timeChangeDetector.isTimeChangeForward()) {					
			LOG.info("waitForDetectorThreadCheckCompleted: for reason: '{}' waited for time change detector to finish check, time has been altered!", reason);
			return false;
		}
		LOG.debug("GlobalTimer.waitForDetectorThreadCheckCompleted is finished waiting for detector thread check for reason: '{}' Time is OK so actions will be processed.", reason);
		return true;
	}

	/**
	 * In test mode, the system property can delay the fatal error by the given number of
	 * milliseconds. Errors while sleeping are only logged.
	 */
	public void handleTimeChangeDetected(int systemTimeDrift, String errorMessage) {
		if (AppCentral.getProperties().isTestMode()) {
			try {
				String delay = System.getProperty(UTEST_PROPERTY_FORCE_FATAL_ERROR_DELAY);
				if (delay != null) {
					LOG.debug("Sleeping due to UTEST forced fatal error delay for {} ms", delay);
					Thread.sleep(Long.parseLong(delay));
					LOG.debug("Returning from sleep for UTEST forced fatal error delay");
				}
			}
			catch (Throwable e) {
				LOG.warn("Error while doing UTEST sleep", e);
			}
		}
		ErrorHandler.fatalError(errorMessage);
	}

	public void handleDateChangeDetected() throws Exception {
	}
}
